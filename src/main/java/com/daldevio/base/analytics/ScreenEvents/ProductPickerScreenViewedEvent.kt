/*
 * Reports a product picker view, passing the optional flow positionally.
 */
package com.daldevio.base.analytics.ScreenEvents

import com.daldevio.base.analytics.DefaultScreenViewedEvent

class ProductPickerScreenViewedEvent(flow: AnalyticsAppFlow? = null) : DefaultScreenViewedEvent("Product Picker", flow)
