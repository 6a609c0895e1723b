/*
 * Runs each queued Task through TaskExecutor in array order, passing the same NavigatorState to
 * every one.
 */
package unnamed

internal class CoroutineTaskRunner : NetworkJob {
    val queue = TaskList<Task>(arrayOfNulls(16), 0)

    override suspend fun runAll(seldevel: NavigatorState) {
        val size = queue.size()

        // An empty queue returns at once. Only the first size entries of the array are run.
        if (size <= 0) {
            return
        }

        val content = queue.toArray()
        for (i in 0 until size) {
            TaskExecutor.execute(content[i] as Task, seldevel)
        }
    }
}
