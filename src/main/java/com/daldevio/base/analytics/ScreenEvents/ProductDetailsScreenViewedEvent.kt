/*
 * Reports a product details view, with an optional app flow that defaults to null.
 */
package com.daldevio.base.analytics.ScreenEvents

import com.daldevio.base.analytics.DefaultScreenViewedEvent

class ProductDetailsScreenViewedEvent(
    flow: AnalyticsAppFlow? = null
) : DefaultScreenViewedEvent("Product Details", flow = flow)
