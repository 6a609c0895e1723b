/*
 * Button-tap event with the fixed label Enable Notifications Banner.
 */
package com.daldevio.base.analytics

class EnableNotificationsBannerTapped(
    source: DefaultScreenViewedEvent
) : DefaultButtonTappedEvent(
    source, "Enable Notifications Banner"
)
