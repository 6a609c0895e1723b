/*
 * Schedule variants for action events; the labels match ScheduleVariantEvent's.
 */
package com.daldevio.base.analytics

enum class SchedulesVariant(val serializedName: String) {
    LEGACY("legacy schedules"),
    INTUITIVE_V1("intuitive schedules V1")
}
