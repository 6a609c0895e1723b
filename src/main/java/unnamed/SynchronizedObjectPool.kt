/*
 * Runs acquire and release under one private lock, so callers on different threads reach the pool
 * one at a time.
 */
package unnamed

open class SynchronizedObjectPool(
    size: Int,
) : ObjectPool(size) {
    private val lock = Any()

    override fun release(instance: Any): Boolean =
        synchronized(lock) {
            super.release(instance)
        }

    override fun acquire(): Any? =
        synchronized(lock) {
            super.acquire()
        }
}
