/*
 * Suspending callback that hides the bottom sheet, waits for hide() to return, then clears the
 * pending value to null.
 */
package unnamed

class AwaitThenResetLambda(
    private val sheetState: ModalBottomSheetState,
    private val pendingMlf: MutableState<String?>
) : suspend (CoroutineScope) -> Unit {

    override suspend operator fun invoke(scope: CoroutineScope) {
        sheetState.hide()
        setPendingMlfValue(pendingMlf, null)
    }
}
