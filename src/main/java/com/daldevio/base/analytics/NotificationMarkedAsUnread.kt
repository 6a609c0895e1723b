/*
 * Reports a notification marked as unread, sending the source screen's name as "click_source".
 */
package com.daldevio.base.analytics

class NotificationMarkedAsUnread(
    source: ScreenEvent
) : DefaultAppEvent("Notification Marked As Unread", null, properties = mapOf(
    "click_source" to source.screenName
))
