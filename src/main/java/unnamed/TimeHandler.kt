/*
 * Same order as TimeChangeHandler: gd7.a on the focus requester first, then the time goes
 * unchanged to the callback.
 */
package unnamed

import java.time.LocalTime

// Time-specific handlers

/**
 * Handles time changes.
 */
class TimeHandler(
    private val focusRequester: hd7,
    private val callback: (LocalTime) -> Unit
) : (LocalTime) -> Unit {

    override fun invoke(time: LocalTime) {
        gd7.a(focusRequester, false, 1, null)
        callback(time)
    }
}
