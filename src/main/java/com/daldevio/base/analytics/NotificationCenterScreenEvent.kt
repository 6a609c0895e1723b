/*
 * Screen view event for the notification center screen, named by a fixed string.
 */
package com.daldevio.base.analytics

class NotificationCenterScreenEvent : DefaultScreenViewedEvent("Notification Center Screen")
