/*
 * Reports the new schedule setup screen, tagged with the schedule variant.
 */
package com.daldevio.base.analytics.ScreenEvents

internal class ScheduleSetupNewScreenEvent(flow : AnalyticsAppFlow, scheduleVariant: ScheduleVariantEvent) : ScheduleScreenEvent(flow, "Schedule Setup - New Screen", scheduleVariant)
