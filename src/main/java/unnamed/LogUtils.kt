/*
 * Writes task-queue log lines at fine level and renders nanosecond durations as short fixed-width
 * text.
 */
package unnamed

object LogUtils {
    fun log(queueTask: QueueTask, source: TaskQueue, label: String) {
        logFormatted(queueTask, source, label)
    }

    // Rounds a nanosecond duration to s, ms or µs and right-aligns it to six characters.
    fun formatDuration(durationNanos: Long): String {
        // Each branch rounds half away from zero. For example, 1_499_999 ns gives
        // (1_499_999+500_000)/1_000_000 = 1 ms, and -1_500 gives (-1_500-500)/1_000 = -2 µs.
        // Cut-offs at 999_500 keep values from showing as "1000 µs".
        return String.format("%6s", if (durationNanos <= -999500000) {
            "${(durationNanos - 500000000) / 1000000000} s "
        } else if (durationNanos <= -999500) {
            "${(durationNanos - 500000) / 1000000} ms"
        } else if (durationNanos <= 0) {
            "${(durationNanos - 500) / 1000} µs"
        } else if (durationNanos < 999500) {
            "${(durationNanos + 500) / 1000} µs"
        } else if (durationNanos < 999500000) {
            "${(durationNanos + 500000) / 1000000} ms"
        } else {
            "${(durationNanos + 500000000) / 1000000000} s "
        })
    }

    fun logFormatted(queueTask: QueueTask, source: TaskQueue, label: String) {
        // The label is padded to 22 characters so task names line up.
        TaskRunner.logger.fine("${source.name} ${String.format("%-22s", label)}: ${queueTask.name}")
    }
}
