/*
 * Wraps another frame clock so that every frame request first waits at awaitOpen, then delegates;
 * unlock opens the gate and reset closes it again.
 */
package unnamed

import androidx.compose.runtime.MonotonicFrameClock

class MutexGuardedDelegate(private val delegate: MonotonicFrameClock): MonotonicFrameClock {
    private val mutex = SuspendGate()

    override suspend fun <R> withFrameNanos(onFrame: (frameTimeNanos: Long) -> R): R {        mutex.awaitOpen()
        return delegate.withFrameNanos(onFrame)
    }

    fun unlock() = mutex.open()
    fun reset() = mutex.close()
}
