/*
 * Runs a motion block inside a MotionSession and forwards each delta the block applies to the
 * callback given at construction.
 */
package unnamed

import kotlinx.coroutines.coroutineScope

class MotionController(
    val callback: (Float) -> Unit
) : MotionRunner {
    // Scope handed to motion blocks; every reported delta goes to the callback
    private val scope = object : MotionScope {
        override fun applyDelta(delta: Float) {
            callback.invoke(delta)
        }
    }
    private val session = MotionSession()

    override suspend fun runMotion(
        motion: MotionSpec,
        block: suspend MotionScope.() -> Unit
    ) {
        // coroutineScope waits for every child coroutine started in it to complete before
        // runMotion returns.
        coroutineScope {
            session.runWith(
                scope,
                motion,
                block
            )
        }
    }
}
