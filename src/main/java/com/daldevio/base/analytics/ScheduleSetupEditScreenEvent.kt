/*
 * Schedule screen event named "Schedule Setup - Edit Screen"; the ScheduleScreenEvent parent adds
 * the variant property.
 */
package com.daldevio.base.analytics

class ScheduleSetupEditScreenEvent(
    flow: AnalyticsAppFlow,
    scheduleVariant: ScheduleVariantEvent,
) : ScheduleScreenEvent(
    flow,
    "Schedule Setup - Edit Screen",
    scheduleVariant
)
