/*
 * Screen event for the schedules list view, tagged with a variant.
 */
package com.daldevio.base.analytics

class SchedulesListScreenEvent(
    flow: AnalyticsAppFlow,
    scheduleVariant: ScheduleVariantEvent
) : ScheduleScreenEvent(flow, "Schedules - List Screen", scheduleVariant)
