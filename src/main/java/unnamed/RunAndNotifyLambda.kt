/*
 * Clears focus first, then passes the state's current content to onSelect, so focus is dropped
 * before the selection is handled.
 */
package unnamed

class RunAndNotifyLambda(
    private val focusRequester: FocusRequester,
    private val onSelect: (ScheduleContent) -> Unit,
    private val state: ScheduleLoadedState,
) : Function0<Unit> {

    override operator fun invoke() {
        focusRequester.clearFocus()
        onSelect(state.content)
    }

}
