/*
 * Maps between java.time DayOfWeek and a Sunday-first index, unlike DayOfWeek.getValue, which
 * numbers Monday 1 through Sunday 7.
 */
package unnamed

import java.time.DateTimeException
import java.time.DayOfWeek

// Converts between DayOfWeek and 0-6 indexes, Sunday being 0.
fun Int.indexToDayOfWeek(): DayOfWeek {
    return when (this) {
        0 -> DayOfWeek.SUNDAY
        1 -> DayOfWeek.MONDAY
        2 -> DayOfWeek.TUESDAY
        3 -> DayOfWeek.WEDNESDAY
        4 -> DayOfWeek.THURSDAY
        5 -> DayOfWeek.FRIDAY
        6 -> DayOfWeek.SATURDAY
        else -> {
            // Anything outside 0..6, such as 7 or -1, is rejected rather than wrapped.
            throw DateTimeException("Invalid value for DayOfWeek: $this")
        }
    }
}

fun DayOfWeek.dayOfWeekToIndex(): Int {
    // The when covers every enum constant, so no else branch is needed; for example SATURDAY gives
    // 6.
    return when (this) {
        DayOfWeek.SUNDAY -> 0
        DayOfWeek.MONDAY -> 1
        DayOfWeek.TUESDAY -> 2
        DayOfWeek.WEDNESDAY -> 3
        DayOfWeek.THURSDAY -> 4
        DayOfWeek.FRIDAY -> 5
        DayOfWeek.SATURDAY -> 6
    }
}
