/*
 * Each invocation runs the action on the held PendingView, then the callback.
 */
package unnamed

import com.daldevio.android.core.PendingView

class ActionAndCallbackAction(
    private val action: (PendingView) -> Unit,
    private val pendingView: PendingView,
    private val callback: () -> Unit,
) {
    suspend operator fun invoke() {
        action(pendingView)
        callback()
    }
}
