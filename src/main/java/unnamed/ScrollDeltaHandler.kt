/*
 * Runs scroll blocks under a MotionSession, where callers push deltas through a FloatConsumer that
 * forwards each one to onDelta. While a block runs, inProgress is true. Since it is Compose state,
 * anything reading scrollInProgress in composition recomposes when the flag changes.
 */
package unnamed

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlinx.coroutines.coroutineScope

class ScrollDeltaHandler(val onDelta: (Float) -> Unit) : MotionRunner {
    private var inProgress by mutableStateOf(false)
    private val deltaListener = FloatConsumer { delta -> onDelta(delta) }
    private val mutatorMutex = MotionSession()

    val scrollInProgress: Boolean
        get() = inProgress

    override suspend fun scroll(
        dispose: MotionSpec,
        block: suspend FloatConsumer.() -> Unit
    ) {
        coroutineScope {
            // The flag is set when the block starts and cleared when the block ends.
            mutatorMutex.mutate(deltaListener, dispose) {
                inProgress = true
                // The finally clause clears the flag even when the block throws or its coroutine
                // is cancelled, so scrollInProgress cannot stay true.
                try {
                    block()
                } finally {
                    inProgress = false
                }
            }
        }
    }
}
