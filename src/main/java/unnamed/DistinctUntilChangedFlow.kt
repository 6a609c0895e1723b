/*
 * Forwards upstream values whose keySelector key is not areEquivalent to the last forwarded key.
 */
package unnamed

class DistinctUntilChangedFlow<T>(
    @JvmField val upstream: l97<T>,
    @JvmField val keySelector: (T) -> Any?,
    @JvmField val areEquivalent: (a: Any?, b: Any?) -> Boolean
) : l97<T> {
    override suspend fun collect(collector: m97<T>) {
        // opb.a marks that nothing has been forwarded yet, so the first value always passes.
        var lastKey: Any? = opb.a
        upstream.collect { value ->
            val key = keySelector(value)
            // emit only when the key differs from the previous one
            if (lastKey === opb.a || !areEquivalent(lastKey, key)) {
                lastKey = key
                collector.emit(value)
            }
        }
    }
}
