/*
 * Implements a frame clock on Android's Choreographer: each withFrameNanos call posts one frame
 * callback, which runs onFrame with the frame time and resumes the waiting coroutine with its
 * result or thrown error.
 */
package unnamed

import android.view.Choreographer
import androidx.compose.runtime.MonotonicFrameClock
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.suspendCancellableCoroutine

public object AndroidUiFrameClock : MonotonicFrameClock {
  /**
   * Choreographer instance obtained on the main dispatcher.
   */
  private val choreographer: Choreographer =
      runBlocking(Dispatchers.Main.immediate) { Choreographer.getInstance() }

  override suspend fun <R> withFrameNanos(onFrame: (Long) -> R): R =
      suspendCancellableCoroutine { co ->
        val callback =
            Choreographer.FrameCallback { frameTimeNanos ->
              co.resumeWith(runCatching { onFrame(frameTimeNanos) })
            }
        choreographer.postFrameCallback(callback)
        // If the coroutine is cancelled before the frame arrives, the callback is removed so
        // onFrame never runs.
        co.invokeOnCancellation { choreographer.removeFrameCallback(callback) }
      }
}
