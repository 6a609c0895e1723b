/*
 * Passes "Subscription Update Frequency Sheet" and the flow, which callers may omit because it
 * defaults to null.
 */
package com.daldevio.base.analytics.ScreenEvents

import com.daldevio.base.analytics.DefaultScreenViewedEvent

class SubscriptionsUpdateFrequencySheetViewedEvent(
    flow: AnalyticsAppFlow? = null
) : DefaultScreenViewedEvent("Subscription Update Frequency Sheet", flow)
