/*
 * Schedule screen event named "Quick Schedules Screen"; the ScheduleScreenEvent parent adds the
 * variant property.
 */
package com.daldevio.base.analytics

class QuickSchedulesScreenEvent(
    flow: AnalyticsAppFlow,
    scheduleVariant: ScheduleVariantEvent,
) : ScheduleScreenEvent(
    flow,
    "Quick Schedules Screen",
    scheduleVariant
)
