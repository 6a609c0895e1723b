/*
 * Timer task that sets statusState to StatusBarState.HIDE_STATUS each time it runs.
 */
package unnamed

import java.util.TimerTask

internal class HideStatusTask(private val statusState: MutableBooleanState) : TimerTask() {
    override fun run() {
        setStatusValueAgain(statusState, StatusBarState.HIDE_STATUS)
    }
}
