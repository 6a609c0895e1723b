package com.daldevio.base.analytics

/**
 * Sends scheduleVariant.variant unchanged as the variant property.
 */
class TrySchedulesScreenEvent(
    scheduleVariant: ScheduleVariantEvent
) : DefaultScreenViewedEvent(
    eventName = "Try Schedules Screen",
    properties = mapOf("variant" to scheduleVariant.variant)
)
