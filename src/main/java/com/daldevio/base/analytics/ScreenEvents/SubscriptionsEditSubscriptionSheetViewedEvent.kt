package com.daldevio.base.analytics.ScreenEvents

import com.daldevio.base.analytics.DefaultScreenViewedEvent

/**
 * Passes "Subscription Edit Subscription Sheet" and the flow, which callers may omit because it
 * defaults to null.
 */
class SubscriptionsEditSubscriptionSheetViewedEvent(
    flow: AnalyticsAppFlow? = null
) : DefaultScreenViewedEvent("Subscription Edit Subscription Sheet", flow)
