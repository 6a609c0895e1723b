/*
 * Wraps each chosen LocationPrediction in SelectPrediction and sends it to onEvent.
 */
package unnamed

class ItemSelectFn(
    private val onEvent: (AwayModeLocationSetupEvent) -> Unit,
) : (LocationPrediction) -> Unit {
    override fun invoke(it: LocationPrediction) {
        onEvent(SelectPrediction(it))
    }
}
