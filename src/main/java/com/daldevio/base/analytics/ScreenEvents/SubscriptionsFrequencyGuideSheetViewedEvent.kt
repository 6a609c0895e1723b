package com.daldevio.base.analytics.ScreenEvents

import com.daldevio.base.analytics.DefaultScreenViewedEvent

/**
 * Passes "Subscription Frequency Guide Sheet" and the flow, which callers may omit because it
 * defaults to null.
 */
class SubscriptionsFrequencyGuideSheetViewedEvent(
    flow: AnalyticsAppFlow? = null
) : DefaultScreenViewedEvent("Subscription Frequency Guide Sheet", flow)
