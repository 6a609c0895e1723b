/*
 * Reports the schedules list screen, tagged with its variant.
 */
package com.daldevio.base.analytics.ScreenEvents

internal class SchedulesListScreenEvent(flow : AnalyticsAppFlow, scheduleVariant: ScheduleVariantEvent) : ScheduleScreenEvent(flow, "Schedules - List Screen", scheduleVariant)
