/*
 * Holds two suspend helpers. awaitAll returns an empty list for an empty array and otherwise
 * awaits through PendingValuesAwaiter. forEachSuspend calls d0 on each element in iteration order,
 * and throws ClassCastException on any element that is not h89.
 */
package unnamed

object SuspendUtilsKt {
    @JvmStatic
    suspend fun awaitAll(pendingValues: Array<PendingValue>): Any? {
        if (pendingValues.size == 0) {
            return emptyList<Any?>()
        }
        return PendingValuesAwaiter(pendingValues).await()
    }

    @JvmStatic
    suspend fun forEachSuspend(collection: Collection<Any?>) {
        val it = collection.iterator()
        while (it.hasNext()) {
            (it.next() as h89).d0()
        }
    }
}
