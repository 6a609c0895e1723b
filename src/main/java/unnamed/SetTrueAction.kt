/*
 * Zero-argument callback that passes true to flagState's setFlagValue extension.
 */
package unnamed

class SetTrueAction(
    private val flagState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() = flagState.setFlagValue(true)
}
