/*
 * A coroutine scope that works with use-style resource handling: close() cancels the Job held in
 * the given context, if there is one.
 */
package unnamed

import kotlin.coroutines.CoroutineContext

public class CloseableCoroutineScope(coroutineContext: CoroutineContext) : AutoCloseable, CoroutineScope {
    override val coroutineContext: CoroutineContext = coroutineContext

    override public fun close() {
        coroutineContext.cancel()
    }
}
