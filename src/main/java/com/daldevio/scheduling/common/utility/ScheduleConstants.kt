/*
 * Holds shared scheduling constants: time format patterns for hours, minutes and AM/PM, plus a
 * fixed row count.
 */
package com.daldevio.scheduling.common.utility

object ScheduleConstants {

    object TimePatterns {
        const val H24_NO_MIN = "HH"
        const val H24_WITH_MIN = "HH:mm"
        const val H12_NO_MIN = "h"
        const val H12_WITH_MIN = "h:mm"
        const val AM_PM = "a"
        /**
         * Joins to "h:mma" with no space between minutes and marker, so 9:05 in the evening shows
         * as 9:05PM.
         */
        const val DISPLAY_TIME_DEFAULT = "$H12_WITH_MIN$AM_PM"
    }

    const val DUMMY_ROW_COUNT = 4
}
