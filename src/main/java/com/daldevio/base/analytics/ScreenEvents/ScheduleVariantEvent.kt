/*
 * Lists the schedule variants and the strings sent for them.
 */
package com.daldevio.base.analytics.ScreenEvents

/**
 * ScheduleScreenEvent sends variant under the "variant" property.
 */
enum class ScheduleVariantEvent(val variant: String) {
    LEGACY_SCHEDULES("legacy schedules"),
    INTUITIVE_SCHEDULES_V1("intuitive schedules V1"),
    SCHEDULE_V2("Schedules 2.0")
}
