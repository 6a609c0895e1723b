package unnamed

import java.time.DayOfWeek

/** Column of this day in a week that starts on Sunday: Sunday 0, Monday 1 ... Saturday 6. */
fun DayOfWeek.sundayOffset(): Int = value % 7
