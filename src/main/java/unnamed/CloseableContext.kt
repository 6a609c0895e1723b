package unnamed

import java.io.Closeable
import kotlin.coroutines.AbstractCoroutineContextKey

/**
 * Lookups with Key return null when the IoContext element present is not closeable.
 */
abstract class CloseableContext : IoContext(), Closeable {
    // Lets a CloseableContext be looked up in a coroutine context through the IoContext key
    @OptIn(ExperimentalStdlibApi::class)
    companion object Key : AbstractCoroutineContextKey<IoContext, CloseableContext>(
        baseKey = IoContext,
        safeCast = { it as? CloseableContext }
    )
}
