package com.daldevio.base.analytics.ScreenEvents

import com.daldevio.base.analytics.DefaultScreenViewedEvent

/**
 * Passes "Subscription Edit Payment Info Sheet" and the flow, which callers may omit because it
 * defaults to null.
 */
class SubscriptionsEditPaymentInfoSheetViewedEvent(
    flow: AnalyticsAppFlow? = null
) : DefaultScreenViewedEvent("Subscription Edit Payment Info Sheet", flow)
