/*
 * Screen view for the try schedules screen, tagged with the schedule variant.
 */
package com.daldevio.base.analytics

class TrySchedulesScreenEvent(
    scheduleVariant: ScheduleVariantEvent
) : DefaultScreenViewedEvent(
    screenName = "Try Schedules Screen",
    customProperties = mapOf("variant" to scheduleVariant.variant)
)
