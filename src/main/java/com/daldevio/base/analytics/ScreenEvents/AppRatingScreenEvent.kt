/*
 * Screen-viewed event for the app rating screen, with no flow or extra properties.
 */
package com.daldevio.base.analytics.ScreenEvents

import com.daldevio.base.analytics.DefaultScreenViewedEvent

class AppRatingScreenEvent : DefaultScreenViewedEvent("App Rating Screen") {
}
