/*
 * Suspend action that first calls effectCallback.hide(), then clears the sheet type to null.
 */
package unnamed

class ResetStateSuspendLambda(
    private val effectCallback: EffectCallback,
    private val statusState: MutableBooleanState
) {
    suspend operator fun invoke() {
        effectCallback.hide()
        setSheetTypeAgain(statusState, null)
    }
}
