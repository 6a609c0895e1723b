/*
 * Fixed-name event passing only "Shop Screen" to DefaultScreenViewedEvent.
 */
package com.daldevio.base.analytics.ScreenEvents

import com.daldevio.base.analytics.DefaultScreenViewedEvent

class ShopScreenEvent : DefaultScreenViewedEvent("Shop Screen")
