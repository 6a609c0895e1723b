/*
 * Calls gd7.a on the stored focus requester, then passes the chosen time unchanged to the
 * callback.
 */
package unnamed

import java.time.LocalTime

/**
 * Handles time changes.
 */
class TimeChangeHandler(
    private val focusRequester: hd7,
    private val callback: (LocalTime) -> Unit
) : (LocalTime) -> Unit {

    override fun invoke(it: LocalTime) {
        gd7.a(focusRequester, false, 1, null)
        callback(it)
    }
}
