/*
 * Screen event for the schedules calendar view, tagged with a variant.
 */
package com.daldevio.base.analytics

class SchedulesCalendarScreenEvent(
    flow: AnalyticsAppFlow,
    scheduleVariant: ScheduleVariantEvent
) : ScheduleScreenEvent(flow, "Schedules - Calendar Screen", scheduleVariant)
