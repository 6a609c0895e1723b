/*
 * A screen-viewed event for the notification permission screen that passes its name only.
 */
package com.daldevio.base.analytics.ScreenEvents

import com.daldevio.base.analytics.DefaultScreenViewedEvent

class NotificationPermissionScreenEvent
    : DefaultScreenViewedEvent(screenName = "Notification Permission Screen")
