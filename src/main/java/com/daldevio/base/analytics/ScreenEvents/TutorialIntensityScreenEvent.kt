/*
 * Fixed-name event passing only "Tutorial - Intensity Screen" to DefaultScreenViewedEvent.
 */
package com.daldevio.base.analytics.ScreenEvents

import com.daldevio.base.analytics.DefaultScreenViewedEvent

class TutorialIntensityScreenEvent : DefaultScreenViewedEvent("Tutorial - Intensity Screen")
