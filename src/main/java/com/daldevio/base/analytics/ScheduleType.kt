/*
 * Kinds of schedule a user can pick, each with its analytics string.
 */
package com.daldevio.base.analytics

enum class ScheduleType(val serializedName: String) {
    PREBUILT("prebuilt"),
    CUSTOM("custom"),
}
