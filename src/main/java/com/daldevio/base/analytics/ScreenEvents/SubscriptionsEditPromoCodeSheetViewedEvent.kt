package com.daldevio.base.analytics.ScreenEvents

import com.daldevio.base.analytics.DefaultScreenViewedEvent

/**
 * Passes "Subscription Edit Promo Code Sheet" and the flow, which callers may omit because it
 * defaults to null.
 */
class SubscriptionsEditPromoCodeSheetViewedEvent(
    flow: AnalyticsAppFlow? = null
) : DefaultScreenViewedEvent("Subscription Edit Promo Code Sheet", flow)
