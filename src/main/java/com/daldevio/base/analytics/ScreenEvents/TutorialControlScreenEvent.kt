/*
 * Fixed-name event passing only "Tutorial - Control Screen" to DefaultScreenViewedEvent.
 */
package com.daldevio.base.analytics.ScreenEvents

import com.daldevio.base.analytics.DefaultScreenViewedEvent

class TutorialControlScreenEvent : DefaultScreenViewedEvent("Tutorial - Control Screen")
