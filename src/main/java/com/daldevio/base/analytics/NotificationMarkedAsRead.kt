/*
 * Reports a notification marked as read, sending the source screen's name as "click_source".
 */
package com.daldevio.base.analytics

class NotificationMarkedAsRead(
    source: ScreenEvent
) : DefaultAppEvent("Notification Marked As Read", null, properties = mapOf(
    "click_source" to source.screenName
))
