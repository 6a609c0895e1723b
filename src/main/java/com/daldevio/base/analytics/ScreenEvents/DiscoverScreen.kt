/*
 * Both the screen name and the DISCOVER flow are fixed, so callers pass no arguments.
 */
package com.daldevio.base.analytics.ScreenEvents

import com.daldevio.base.analytics.DefaultScreenViewedEvent

class DiscoverScreen : DefaultScreenViewedEvent(
    screenName = "Discover Screen",
    flow = AnalyticsAppFlow.DISCOVER
)
