/*
 * Runs launcher.launch(token, 3) for a work record after a delay, 90 minutes by default, and keeps
 * the pending Runnable per record so it can be cancelled.
 */
package unnamed

import java.util.concurrent.TimeUnit

internal class DelayedTaskScheduler @JvmOverloads constructor(
    private val runnableScheduler: RunnableScheduler,
    private val launcher: TaskLauncher,
    private val delayMillis: Long = TimeUnit.MINUTES.toMillis(90),
) {
    private val lock = Any()
    private val pendingRunnables = mutableMapOf<WorkRecord, Runnable>()

    fun scheduleToken(token: WorkRecord) {
        val runnable = Runnable { launcher.launch(token, 3) }
        synchronized(lock) {
            // A second schedule for the same record replaces the stored Runnable, so cancelToken
            // then stops only the newest one.
            pendingRunnables[token] = runnable
        }
        runnableScheduler.schedule(delayMillis, runnable)
    }

    fun cancelToken(token: WorkRecord) {
        val runnable = synchronized(lock) { pendingRunnables.remove(token) }
        if (runnable != null) {
            runnableScheduler.cancel(runnable)
        }
    }
}
