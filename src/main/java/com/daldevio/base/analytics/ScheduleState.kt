/*
 * Schedule states, each with the string sent in analytics events.
 */
package com.daldevio.base.analytics

enum class ScheduleState(val serializedName: String) {
    ACTIVE("active"),
    INACTIVE("inactive"),
    IGNORED("ignored");


    companion object {
        /**
         * Maps a selection flag to ACTIVE or INACTIVE; this never yields IGNORED.
         */
        fun fromBoolean(isSelected: Boolean):ScheduleState = if (isSelected) ACTIVE else INACTIVE
    }
}
