/*
 * Passes each Boolean it receives to flagState's setSectionExpanded extension.
 */
package unnamed

class BooleanSetFn(
    private val flagState: MutableState<Boolean>,
) : (Boolean) -> Unit {
    override fun invoke(p1: Boolean) = flagState.setSectionExpanded(p1)
}
