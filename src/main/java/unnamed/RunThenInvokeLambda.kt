/*
 * Calls clearFocus on the focus requester, then runs onClick.
 */
package unnamed

class RunThenInvokeLambda(
    private val focusRequester: FocusRequester,
    private val onClick: () -> Unit
) : Function0<Unit> {

    override operator fun invoke() {
        focusRequester.clearFocus()
        onClick()
    }
}
