/*
 * Reports the schedules calendar screen, tagged with the schedule variant.
 */
package com.daldevio.base.analytics.ScreenEvents

internal class SchedulesCalendarScreenEvent(flow : AnalyticsAppFlow, scheduleVariant: ScheduleVariantEvent) : ScheduleScreenEvent(flow, "Schedules - Calendar Screen", scheduleVariant)
