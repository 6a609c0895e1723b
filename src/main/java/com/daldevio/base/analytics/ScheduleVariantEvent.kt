/*
 * Schedule variants that tag screen events, each with its label.
 */
package com.daldevio.base.analytics

enum class ScheduleVariantEvent(val variant: String) {
    LEGACY_SCHEDULES("legacy schedules"),
    INTUITIVE_SCHEDULES_V1("intuitive schedules V1")
}
