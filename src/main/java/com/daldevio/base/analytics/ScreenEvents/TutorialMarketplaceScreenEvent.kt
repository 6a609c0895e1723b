/*
 * Fixed-name event passing only "Tutorial - Marketplace Screen" to DefaultScreenViewedEvent.
 */
package com.daldevio.base.analytics.ScreenEvents

import com.daldevio.base.analytics.DefaultScreenViewedEvent

class TutorialMarketplaceScreenEvent : DefaultScreenViewedEvent("Tutorial - Marketplace Screen")
