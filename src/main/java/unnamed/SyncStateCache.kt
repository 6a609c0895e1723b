/*
 * Stores three values from a response into syncResponseCache and rebuilds a response from three
 * cached values plus deviceClock, locking every access on this object.
 */
package unnamed

class SyncStateCache(
    private val syncResponseCache: hmg,
    private val deviceClock: TimeRange,
) : y2g {

    override fun save(response: x2g.b) {
        synchronized(this) {
            syncResponseCache.f(response.b())
            syncResponseCache.b(response.c())
            syncResponseCache.c(response.d())
        }
    }

    override fun clear() {
        synchronized(this) {
            syncResponseCache.clear()
        }
    }

    override fun get(): x2g.b? {
        return synchronized(this) {
            val offset = syncResponseCache.a()
            val t2 = syncResponseCache.d()
            val t3 = syncResponseCache.e()

            // A zero from d() means nothing is cached, so null is returned whatever the other two
            // values are.
            if (t2 == 0L) return null

            x2g.b(offset, t2, t3, deviceClock)
        }
    }
}
