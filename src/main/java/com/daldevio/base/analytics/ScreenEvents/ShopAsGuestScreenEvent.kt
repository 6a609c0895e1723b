/*
 * Passes "Shop As Guest Screen" and a required, non-null flow to DefaultScreenViewedEvent.
 */
package com.daldevio.base.analytics.ScreenEvents

import com.daldevio.base.analytics.DefaultScreenViewedEvent

class ShopAsGuestScreenEvent(flow: AnalyticsAppFlow) :
    DefaultScreenViewedEvent("Shop As Guest Screen", flow)
