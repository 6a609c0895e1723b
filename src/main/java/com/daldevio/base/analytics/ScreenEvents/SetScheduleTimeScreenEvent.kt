/*
 * Fixed-name event passing only "Set Schedule Time Screen" to DefaultScreenViewedEvent.
 */
package com.daldevio.base.analytics.ScreenEvents

import com.daldevio.base.analytics.DefaultScreenViewedEvent

class SetScheduleTimeScreenEvent : DefaultScreenViewedEvent("Set Schedule Time Screen")
