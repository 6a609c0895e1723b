/*
 * When reload is called, onReload is handed to the shared clickThrottle instead of being invoked
 * directly.
 */
package unnamed

internal class ReloadAction(
    private val clickThrottle: ClickThrottle,
    private val onReload: () -> Unit,
) {
    fun reload() {
        clickThrottle.throttle(onReload)
    }
}
