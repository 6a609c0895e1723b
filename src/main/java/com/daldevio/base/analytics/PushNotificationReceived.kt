/*
 * Records an app-level "Push Notification Received" event with no device id, sending the payload
 * string as its only property, empty by default.
 */
package com.daldevio.base.analytics

class PushNotificationReceived(payload: String = "") :
    DefaultAppEvent(
        "Push Notification Received",
        null,
        eventType = EventType.APP,
        properties = mapOf(
            "payload" to payload
        )
    )
