/*
 * Zero-argument callback that sends DismissEvent to onEvent each time it runs.
 */
package unnamed

class DismissAction(
    private val onEvent: (AwayModeLocationSetupEvent) -> Unit,
) : () -> Unit {
    override fun invoke() = onEvent(DismissEvent)
}
