/*
 * Calls gd7.a on the stored focus requester, then passes the day list unchanged to the callback.
 */
package unnamed

/**
 * Handles days selection changes.
 */
class DaysChangeHandler(
    private val focusRequester: hd7,
    private val callback: (List<DayOfWeek>) -> Unit
) : (List<DayOfWeek>) -> Unit {

    override fun invoke(newDays: List<DayOfWeek>) {
        gd7.a(focusRequester, false, 1, null)
        callback(newDays)
    }
}
