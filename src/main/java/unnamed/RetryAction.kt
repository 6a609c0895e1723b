/*
 * When retry is called, onRetry is handed to the shared clickThrottle instead of being invoked
 * directly.
 */
package unnamed

internal class RetryAction(
    private val clickThrottle: ClickThrottle,
    private val onRetry: () -> Unit,
) {
    fun retry() {
        clickThrottle.throttle(onRetry)
    }
}
