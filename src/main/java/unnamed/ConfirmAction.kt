/*
 * When confirm is called, onConfirm is handed to the shared clickThrottle instead of being invoked
 * directly.
 */
package unnamed

internal class ConfirmAction(
    private val clickThrottle: ClickThrottle,
    private val onConfirm: () -> Unit,
) {
    fun confirm() {
        clickThrottle.throttle(onConfirm)
    }
}
