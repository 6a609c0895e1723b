/*
 * Suspends a coroutine until the next Choreographer frame, then resumes it with onFrame's result
 * for that frame time. The callback goes to a FrameDispatcher when one is given or found in the
 * coroutine context and it drives the same choreographer. Otherwise the callback is posted
 * straight to the choreographer. On cancellation, the callback is removed from whichever of the
 * two it was posted to.
 */
package unnamed

import android.view.Choreographer
import kotlin.coroutines.Continuation
import kotlin.coroutines.ContinuationInterceptor
import kotlinx.coroutines.suspendCancellableCoroutine

class ChoreographerFrameClock(val choreographer: Choreographer, private val dispatcher: FrameDispatcher?) : MonotonicFrameClock {
    
    override suspend fun <R> withFrameNanos(onFrame: (Long) -> R): R {
        return suspendCancellableCoroutine { continuation ->
            val dispatcher: FrameDispatcher? = dispatcher ?: continuation.context[ContinuationInterceptor] as? FrameDispatcher
            val callback = FrameCallbackResumer(continuation, this, onFrame)
            // A dispatcher bound to a different choreographer is skipped, because its frames would
            // not match this clock's frame times.
            if (dispatcher != null && dispatcher.choreographer == this.choreographer) {
                dispatcher.postFrameCallback(callback)
                continuation.invokeOnCancellation(RemoveFrameCallbackOnCancel(dispatcher, callback)::onCancel)
            } else {
                this.choreographer.postFrameCallback(callback)
                continuation.invokeOnCancellation { this@ChoreographerFrameClock.choreographer.removeFrameCallback(callback) }
            }
        }
    }

    class RemoveFrameCallbackOnCancel(private val frameDispatcher: FrameDispatcher, private val callback: Choreographer.FrameCallback) {
        /**
         * The cancellation cause is ignored, because any cancellation only needs the pending
         * callback removed.
         */
        fun onCancel(e: Throwable?) {
            frameDispatcher.removeFrameCallback(callback)
        }
    }

    class FrameCallbackResumer<R>(private val continuation: Continuation<R>, private val frameClock: ChoreographerFrameClock, private val onFrame: (Long) -> R) : Choreographer.FrameCallback {

        override fun doFrame(frameTimeNanos: Long) {
            // runCatching makes an exception thrown by onFrame resume the caller with that failure
            // instead of escaping into the choreographer.
            continuation.resumeWith(runCatching { onFrame(frameTimeNanos) })
        }
    }
}
