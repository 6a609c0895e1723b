/*
 * Screen event for the new schedule setup screen, tagged with a variant.
 */
package com.daldevio.base.analytics

class ScheduleSetupNewScreenEvent(
    flow: AnalyticsAppFlow,
    scheduleVariant: ScheduleVariantEvent
) : ScheduleScreenEvent(flow, "Schedule Setup - New Screen", scheduleVariant)
