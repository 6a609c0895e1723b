package unnamed

import kotlin.coroutines.coroutineContext

/**
 * Does nothing with the given collector.
 */
fun <T> discard(collector: FlowCollector<T>) {
}

/**
 * Returns a flow that, on each collection, first runs [body] on a [ScopedCollector]
 * wrapping the downstream collector and then collects [flow] into it.
 */
fun <T> transformFlow(
    flow: Flow2<T>,
    body: suspend ScopedCollector<T>.() -> Unit
): Flow2<T> {
    // Each collection builds a fresh ScopedFlow scope, so body runs once per collector, not once
    // per flow.
    return ScopedFlow(body, flow)
}

private class ScopedFlow<T>(
    private val body: suspend ScopedCollector<T>.() -> Unit,
    private val originalFlow: Flow2<T>
) : Flow2<T> {
    override suspend fun collect(collector: FlowCollector<T>) {
        val scope = ScopedCollector(collector, coroutineContext)
        try {
            scope.body()
        } catch (e: Throwable) {
            // Release the scoped collector before rethrowing
            scope.releaseIntercepted()
            throw e
        }
        // Release the scoped collector, then collect the original flow
        scope.releaseIntercepted()
        // Collects into the downstream collector directly, so values from the original flow do not
        // pass through the scope.
        originalFlow.collect(collector)
    }
}
