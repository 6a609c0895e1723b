/*
 * Gson parses this from the in_app and push_notifications fields, each through its own
 * deserializer, so unknown names become UNRECOGNIZED.
 */
package com.daldevio.base.entities

import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName

data class MarketingNotificationsSdkVariation(
    @field:SerializedName("in_app")
    @field:JsonAdapter(InAppTypeDeserializer::class)
    val inApp: InAppType,
    @field:SerializedName("push_notifications")
    @field:JsonAdapter(PushNotificationTypeDeserializer::class)
    val pushNotifications: PushNotificationType
)
