package com.daldevio.base.analytics.ScreenEvents

import com.daldevio.base.analytics.DefaultScreenViewedEvent

/**
 * Passes "Subscription Edit Address Sheet" and the flow, which callers may omit because it
 * defaults to null.
 */
class SubscriptionsEditAddressSheetViewedEvent(flow: AnalyticsAppFlow? = null) :
    DefaultScreenViewedEvent("Subscription Edit Address Sheet", flow)
