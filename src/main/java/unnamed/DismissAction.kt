/*
 * When dismiss is called, onDismiss is handed to the shared clickThrottle instead of being invoked
 * directly.
 */
package unnamed

internal class DismissAction(
    private val clickThrottle: ClickThrottle,
    private val onDismiss: () -> Unit,
) {
    fun dismiss() {
        clickThrottle.throttle(onDismiss)
    }
}
