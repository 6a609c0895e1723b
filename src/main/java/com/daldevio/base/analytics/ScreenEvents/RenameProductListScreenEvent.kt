/*
 * Reports a rename product list sheet view with an optional flow.
 */
package com.daldevio.base.analytics.ScreenEvents

import com.daldevio.base.analytics.DefaultScreenViewedEvent

class RenameProductListScreenEvent(flow: AnalyticsAppFlow? = null) : DefaultScreenViewedEvent("Rename Product List Sheet", flow)
