/*
 * Records a view of the product list creation sheet; the flow is optional and defaults to null.
 */
package com.daldevio.base.analytics.ScreenEvents

import com.daldevio.base.analytics.DefaultScreenViewedEvent

class CreateProductListScreenEvent(
    flow: AnalyticsAppFlow? = null
) : DefaultScreenViewedEvent("Create Product List Sheet", flow)
