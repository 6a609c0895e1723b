/*
 * Lists the two overview display modes, with a toggle and a way to pick a mode from an integer
 * index.
 */
package com.daldevio.scheduling.intuitiveschedules.overview

enum class SchedulesOverviewViewType {
    CALENDAR,
    LIST;

    fun inverse(): SchedulesOverviewViewType {
        return when (this) {
            CALENDAR -> LIST
            LIST -> CALENDAR
        }
    }

    companion object {
        fun fromIndex(index: Int): SchedulesOverviewViewType {
            // Kotlin's remainder keeps the sign of the index, so -2 maps to CALENDAR and -1 gives
            // -1, which maps to LIST.
            return if(index % 2 == 0)
                CALENDAR
            else
                LIST
        }
    }
}
