/*
 * Calls gd7.a on the stored focus requester first, then forwards start and end times unchanged, in
 * that order, to the callback.
 */
package unnamed

import java.time.LocalTime

/**
 * Handles time range changes.
 */
class TimeRangeHandler(
    private val focusRequester: hd7,
    private val callback: (LocalTime, LocalTime) -> Unit
) : (LocalTime, LocalTime) -> Unit {

    override fun invoke(startTime: LocalTime, endTime: LocalTime) {
        gd7.a(focusRequester, false, 1, null)
        callback(startTime, endTime)
    }
}
