/*
 * Suspending callback that shows the bottom sheet and returns when show() returns.
 */
package unnamed

class AwaitThenStopLambda(
    private val sheetState: ModalBottomSheetState
) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        sheetState.show()
    }
}
