/*
 * Base for a named task that can belong to at most one TaskQueue; initQueue attaches it, and
 * subclasses supply the work in runOnce.
 */
package unnamed

import okhttp3.internal.concurrent.TaskQueue

abstract class QueueTask(
    val name: String,
    val isDaemon: Boolean = true,
) {
    var queue: TaskQueue? = null
        private set

    var scheduledTime: Long = -1

    fun initQueue(queue: TaskQueue) {
        // Attaching again to the same queue does nothing, while a different queue throws
        // IllegalStateException.
        if (this.queue === queue) return
        check(this.queue == null) {
            "task is in multiple queues"
        }
        this.queue = queue
    }

    public abstract fun runOnce(): Long

    public override fun toString(): String {
        return name
    }
}
