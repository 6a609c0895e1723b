/*
 * Reports a quick schedules view, tagged with the given schedule variant through
 * ScheduleScreenEvent.
 */
package com.daldevio.base.analytics.ScreenEvents

class QuickSchedulesScreenEvent(flow: AnalyticsAppFlow, scheduleVariant: ScheduleVariantEvent) : ScheduleScreenEvent(flow, "Quick Schedules Screen", scheduleVariant)
