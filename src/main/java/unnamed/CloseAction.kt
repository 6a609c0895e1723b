/*
 * Zero-argument callback that sends CloseEvent to onEvent each time it runs.
 */
package unnamed

class CloseAction(
    private val onEvent: (AwayModeLocationSetupEvent) -> Unit,
) : () -> Unit {
    override fun invoke() = onEvent(CloseEvent)
}
