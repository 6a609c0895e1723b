/*
 * Zero-argument callback that sends the ClearSelection event to onEvent each time it runs.
 */
package unnamed

class ClearAction(
    private val onEvent: (AwayModeLocationSetupEvent) -> Unit,
) : () -> Unit {
    override fun invoke() = onEvent(ClearSelection)
}
