/*
 * Fixed-name event passing only "Tutorial - Fragrances Screen" to DefaultScreenViewedEvent.
 */
package com.daldevio.base.analytics.ScreenEvents

import com.daldevio.base.analytics.DefaultScreenViewedEvent

class TutorialFragrancesScreenEvent : DefaultScreenViewedEvent("Tutorial - Fragrances Screen")
