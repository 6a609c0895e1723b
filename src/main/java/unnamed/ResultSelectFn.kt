/*
 * Wraps chosen Coordinates in SelectResult and sends that event to onEvent.
 */
package unnamed

class ResultSelectFn(
    private val onEvent: (AwayModeLocationSetupEvent) -> Unit,
) : (Coordinates) -> Unit {
    override fun invoke(it: Coordinates) {
        onEvent(SelectResult(it))
    }
}
