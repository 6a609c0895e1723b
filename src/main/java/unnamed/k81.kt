/*
 * Lets a thread block until a coroutine completes: joinBlocking parks blockedThread, using
 * eventLoop's t1() as the park time, and E unparks that thread when completion happens on another
 * thread.
 */
package unnamed

import java.util.concurrent.locks.LockSupport

import kotlin.coroutines.CoroutineContext

class k81<T>(
    parentContext: CoroutineContext,
    @JvmField val blockedThread: Thread,
    @JvmField val eventLoop: go6?
) : z0<T>(parentContext, true, true) {
    override fun t0(): Boolean = true

    override fun E(state: Any?) {
        // wake up blocked thread
        if (Thread.currentThread() != blockedThread) {
            b3.a()
            LockSupport.unpark(blockedThread)
        }
    }

    @Suppress("UNCHECKED_CAST")
    fun joinBlocking(): T {
        b3.a()
        try {
            if (eventLoop != null) {
                go6.h1(eventLoop, false, 1, null)
            }
            try {
                while (true) {
                    if (Thread.interrupted()) throw InterruptedException().also { H(it) }
                    // Without eventLoop the park has no time limit and ends only on unpark or a
                    // spurious wakeup; n() is checked first, so a finished state never parks.
                    val parkNanos = eventLoop?.t1() ?: Long.MAX_VALUE
                    // check for completion before parking
                    if (n()) break
                    b3.a()
                    LockSupport.parkNanos(this, parkNanos)
                }
            } finally {
                if (eventLoop != null) {
                    go6.Q0(eventLoop, false, 1, null)
                }
            }
        } finally {
            b3.a()
        }
        // now return result
        val state = s89.h(m0())
        (state as? wl2)?.let { throw it.a }
        return state as T
    }
}
