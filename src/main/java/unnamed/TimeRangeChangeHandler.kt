/*
 * Keeps a slider's float range at least minimumSpan wide and copies its ends into the start and
 * end LocalTime states through toLocalTime. Narrower input is replaced by a range exactly
 * minimumSpan wide, built from the stored range.
 */
package unnamed

import java.time.LocalTime
import kotlin.math.abs

class TimeRangeChangeHandler(
    private val minimumSpan: Float,
    private val toLocalTime: (Float) -> LocalTime,
    private val rangeValue: MutableState<ClosedFloatingPointRange<Float>>,
    private val startTimeValue: MutableState<LocalTime?>,
    private val endTimeValue: MutableState<LocalTime?>
) : Function1<ClosedFloatingPointRange<Float>, Unit> {

    override operator fun invoke(newTimeRange: ClosedFloatingPointRange<Float>) {
        if (newTimeRange.endInclusive - newTimeRange.start > minimumSpan) {
            setRangeValue(rangeValue, newTimeRange)
            setStartTimeValue(startTimeValue, toLocalTime(newTimeRange.start))
            setEndTimeValue(endTimeValue, toLocalTime(newTimeRange.endInclusive))
        } else {
            // Span too small: keep the minimum span, anchored on the end that did not move
            val calculatedRange = if (abs(getRangeValue(rangeValue).start - newTimeRange.start) > 0.0001) {
                // The start moved, so the stored end is kept. For example, with a stored range of
                // 2..8 and minimumSpan 1, input 7.5..8 gives 7..8.
                getRangeValue(rangeValue).endInclusive - minimumSpan..getRangeValue(rangeValue).endInclusive
            } else {
                // The start is unchanged, so the stored start is kept: input 2..2.5 gives 2..3.
                getRangeValue(rangeValue).start..getRangeValue(rangeValue).start + minimumSpan
            }

            // The range and both times are taken from the clamped range, not from the input.
            setRangeValue(rangeValue, calculatedRange)
            setStartTimeValue(startTimeValue, toLocalTime(calculatedRange.start))
            setEndTimeValue(endTimeValue, toLocalTime(calculatedRange.endInclusive))
        }
    }
}
