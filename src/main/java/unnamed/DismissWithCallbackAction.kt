/*
 * Wraps callback in a lambda and hands that lambda to clickThrottle, so it runs only through the
 * throttle.
 */
package unnamed

internal class DismissWithCallbackAction(
    private val clickThrottle: ClickThrottle,
    private val callback: () -> Unit,
) {
    fun dismissWithCallback() {
        clickThrottle.throttle {
            callback()
        }
    }
}
