/*
 * When submit is called, onSubmit is handed to the shared clickThrottle instead of being invoked
 * directly.
 */
package unnamed

internal class SubmitAction(
    private val clickThrottle: ClickThrottle,
    private val onSubmit: () -> Unit,
) {
    fun submit() {
        clickThrottle.throttle(onSubmit)
    }
}
