/*
 * Screen view event for the notification permission screen, named by a fixed string.
 */
package com.daldevio.base.analytics

class NotificationPermissionScreenEvent : DefaultScreenViewedEvent("Notification Permission Screen")
