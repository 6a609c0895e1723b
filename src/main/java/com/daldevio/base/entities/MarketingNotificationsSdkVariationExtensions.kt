@file:JvmName("MarketingNotificationsSdkVariationKt")

package com.daldevio.base.entities

/**
 * UNRECOGNIZED and SELDEVEL both give false; only BRAZE counts.
 */
fun MarketingNotificationsSdkVariation.isBrazeForInApp(): Boolean = inApp == InAppType.BRAZE

fun MarketingNotificationsSdkVariation.isBrazeForPush(): Boolean = pushNotifications == PushNotificationType.BRAZE
