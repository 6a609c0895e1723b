/*
 * When navigateBack is called, onNavigateBack is handed to the shared clickThrottle instead of
 * being invoked directly.
 */
package unnamed

internal class NavigateBackAction(
    private val clickThrottle: ClickThrottle,
    private val onNavigateBack: () -> Unit,
) {
    fun navigateBack() {
        clickThrottle.throttle(onNavigateBack)
    }
}
