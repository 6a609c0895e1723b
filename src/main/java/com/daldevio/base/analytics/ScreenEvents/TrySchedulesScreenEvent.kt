/*
 * Passes "Try Schedules Screen" and a variant property from ScheduleVariantEvent; naming
 * customProperties leaves flow at the base class default.
 */
package com.daldevio.base.analytics.ScreenEvents

import com.daldevio.base.analytics.DefaultScreenViewedEvent

class TrySchedulesScreenEvent(
    scheduleVariant: ScheduleVariantEvent
) : DefaultScreenViewedEvent(
    "Try Schedules Screen", customProperties = mapOf("variant" to scheduleVariant.variant)
)
