package unnamed

/** One tick of a running timer as the timer button shows it: ring progress, hours and minutes left, seconds left. */
data class TimerSnapshot(
    val progress: Float,
    val hours: Int,
    val minutes: Int,
    val remainingTime: Long
)
