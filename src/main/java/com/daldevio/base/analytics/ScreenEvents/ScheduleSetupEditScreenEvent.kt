/*
 * Reports the schedule edit screen, tagged with the schedule variant.
 */
package com.daldevio.base.analytics.ScreenEvents

internal class ScheduleSetupEditScreenEvent(flow : AnalyticsAppFlow, scheduleVariant: ScheduleVariantEvent) : ScheduleScreenEvent(flow, "Schedule Setup - Edit Screen", scheduleVariant)
