/*
 * A screen-viewed event for the notification center that passes its name only.
 */
package com.daldevio.base.analytics.ScreenEvents

import com.daldevio.base.analytics.DefaultScreenViewedEvent

class NotificationCenterScreenEvent : DefaultScreenViewedEvent(screenName = "Notification Center Screen")
