/*
 * Zero-argument callback that sends the ResetRange event to onEvent each time it runs.
 */
package unnamed

class ResetAction(
    private val onEvent: (AwayModeLocationSetupEvent) -> Unit,
) : () -> Unit {
    override fun invoke() =
        onEvent(
            ResetRange,
        )
}
