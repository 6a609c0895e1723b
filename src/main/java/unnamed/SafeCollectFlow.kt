/*
 * Wraps each collector in a SafeCollector bound to the collecting coroutine's context, runs
 * collectSafely with it and then releases it, even on failure.
 */
package unnamed

import kotlin.coroutines.coroutineContext

internal abstract class SafeCollectFlow<out T> : Flow<T> {
  override suspend fun collect(collector: FlowCollector<T>) {
    val safeCollector = SafeCollector(collector, coroutineContext)
    try {
      collectSafely(safeCollector)
    } finally {
      safeCollector.releaseIntercepted()
    }
  }

  public abstract suspend fun collectSafely(collector: FlowCollector<T>)
}
