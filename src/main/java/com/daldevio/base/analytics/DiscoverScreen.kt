/*
 * Screen-view event for the Discover screen, always under the DISCOVER flow.
 */
package com.daldevio.base.analytics

class DiscoverScreen : DefaultScreenViewedEvent("Discover Screen", AnalyticsAppFlow.DISCOVER)
