/*
 * The two schedule view layouts, each with its analytics string.
 */
package com.daldevio.base.analytics

enum class SchedulesViewType(val serializedName: String) {
    CALENDAR("calendar"),
    LIST("list")
}
