/*
 * Reports a notification snooze tap, sending the source screen's name as "click_source".
 */
package com.daldevio.base.analytics

class NotificationSnoozeTapped(
    source: ScreenEvent
) : DefaultAppEvent("Notification Snooze Tapped", null, properties = mapOf(
    "click_source" to source.screenName
))
