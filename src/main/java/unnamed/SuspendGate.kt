/*
 * Lets coroutines suspend while the gate is closed and resumes them when it opens. A lock guards
 * the open flag and the waiter list. Waiters add themselves on suspension and remove themselves if
 * cancelled. open() resumes the waiters collected so far while holding the lock.
 */
package unnamed

import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine

internal class SuspendGate {
    private val lock = Any()
    private var waiters = mutableListOf<CancellableContinuation<Unit>>()
    private var spareWaiters = mutableListOf<CancellableContinuation<Unit>>()
    private var open = true

    /**
     * Returns at once when the gate is open; otherwise suspends until open() resumes it or the
     * coroutine is cancelled.
     */
    suspend fun awaitOpen() {
        if (isOpen()) return
        suspendCancellableCoroutine { continuation ->
            synchronized(lock) { waiters.add(continuation) }
            continuation.invokeOnCancellation { synchronized(lock) { waiters.remove(continuation) } }
        }
    }

    fun close() {
        synchronized(lock) {
            open = false
        }
    }

    fun isOpen(): Boolean {
        synchronized(lock) {
            return open
        }
    }

    fun open() {
        synchronized(lock) {
            // Opening an already open gate does nothing. The nested isOpen call reenters the same
            // lock.
            if (isOpen()) return
            // Swap the lists so the current waiters can be resumed while the other list takes new ones
            val temp = waiters
            waiters = spareWaiters
            spareWaiters = temp
            open = true
            temp.forEach { continuation -> continuation.resume(Unit) }
            temp.clear()
        }
    }

}
