/*
 * Button tap labeled with the notification title, sourced from a new screen event built from the
 * source's name.
 */
package com.daldevio.base.analytics

class NotificationTapped(
    source: ScreenEvent,
    notificationTitle: String
) : DefaultButtonTappedEvent(DefaultScreenViewedEvent(source.screenName), notificationTitle)
