package unnamed

/**
 * Clock times on the schedules calendar grid, which has one row per hour.
 */
object ScheduleTimeMath {
    /** 10:30 gives 10.5. */
    fun toTimeValue(hours: Int, minutes: Int): Float = hours + minutes / 60f

    /** Rows from the top of the grid for a time value. */
    fun toRowOffset(timeValue: Float): Float = timeValue
}
