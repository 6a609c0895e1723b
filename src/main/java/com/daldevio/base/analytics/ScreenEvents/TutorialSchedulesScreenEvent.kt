/*
 * Fixed-name event passing only "Tutorial - Schedules Screen" to DefaultScreenViewedEvent.
 */
package com.daldevio.base.analytics.ScreenEvents

import com.daldevio.base.analytics.DefaultScreenViewedEvent

class TutorialSchedulesScreenEvent : DefaultScreenViewedEvent("Tutorial - Schedules Screen")
