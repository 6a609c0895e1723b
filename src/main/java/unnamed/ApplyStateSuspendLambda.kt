/*
 * Suspend action that stores sheetType into statusState through setSheetTypeAgain, then calls
 * effectCallback.show().
 */
package unnamed

class ApplyStateSuspendLambda(
    private val sheetType: SheetType,
    private val effectCallback: EffectCallback,
    private val statusState: MutableBooleanState
) {
    suspend operator fun invoke() {
        setSheetTypeAgain(statusState, sheetType)
        effectCallback.show()
    }
}
