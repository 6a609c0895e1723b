package com.daldevio.base.entities

import unnamed.g99
import unnamed.rdf

/**
 * Both enum fields fall back to UNRECOGNIZED for values their deserializers don't match.
 */
data class MarketingNotificationsSdkVariation(
    @field:rdf("in_app")
    @field:g99(InAppTypeDeserializer::class)
    val inApp: InAppType,
    @field:rdf("push_notifications")
    @field:g99(PushNotificationTypeDeserializer::class)
    val pushNotifications: PushNotificationType
)
