/*
 * Reports a calendar view whose name comes from the day count.
 */
package com.daldevio.base.analytics.ScreenEvents

import com.daldevio.base.analytics.DefaultScreenViewedEvent

/**
 * For example, days = 7 yields "7 Calendar Views".
 */
class ScheduleDaysScreenEvent(days: Int) : DefaultScreenViewedEvent("$days Calendar Views")
