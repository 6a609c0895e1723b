/*
 * Wraps an action as a plain function, so each call goes through a ClickThrottle.
 */
package unnamed

class DeferredInvoke(
    private val throttle: ClickThrottle,
    private val action: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        throttle.runThrottled(action = action)
    }
}
