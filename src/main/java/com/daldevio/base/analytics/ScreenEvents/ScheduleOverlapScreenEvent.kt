/*
 * Reports the schedule overlap screen under a fixed screen name.
 */
package com.daldevio.base.analytics.ScreenEvents

import com.daldevio.base.analytics.DefaultScreenViewedEvent

class ScheduleOverlapScreenEvent : DefaultScreenViewedEvent("Schedule Overlap")
