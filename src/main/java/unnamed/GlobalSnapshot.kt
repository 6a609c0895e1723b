/*
 * Defines the global snapshot as a qab whose write observer is built, under the t1g.I() lock, from
 * the list t1g.h() returns, and whose read observer is null. Q and x each create a nested snapshot
 * inside t1g.x, using the invalid set it passes in and a fresh id taken under that same lock. C
 * always throws, and m and n are typed Nothing, so they never return normally.
 */
package unnamed

// Snapshot holding all writes made outside any other snapshot; it cannot be applied directly.
class GlobalSnapshot(id: Int, invalid: p1g) :
    qab(
        id,
        invalid,
        null,
        synchronized(t1g.I()) {
            val observers = t1g.h()
            // A single observer is used as is; otherwise every observer is notified in turn.
            @Suppress("UNCHECKED_CAST")
            observers.singleOrNull() as ((Any) -> Unit)? ?: { state: Any ->
                for (index in 0 until observers.size) {
                    @Suppress("UNCHECKED_CAST")
                    val observer = observers[index] as (Any) -> Unit
                    observer(state)
                }
            }
        }
    ) {
    override fun C(): m1g {
        error("Cannot apply the global snapshot directly. Call Snapshot.advanceGlobalSnapshot")
    }

    override fun Q(
        readObserver: ((Any) -> Unit)?,
        writeObserver: ((Any) -> Unit)?
    ): qab {
        return t1g.x { invalid: p1g ->
            val snapshotId = synchronized(t1g.I()) {
                // Reads the current counter and stores it plus one, so every nested snapshot gets
                // its own id; a counter of 5 yields id 5 and leaves 6 behind.
                t1g.i().also { t1g.u(it + 1) }
            }
            qab(snapshotId, invalid, readObserver, writeObserver)
        }
    }

    override fun d() {
        // q() runs under the same lock that guards the id counter and the observer list.
        synchronized(t1g.I()) {
            q()
        }
    }

    override fun m(snapshot: l1g): Nothing = q2g.b()

    override fun n(snapshot: l1g): Nothing = q2g.b()

    override fun o() {
        t1g.b()
    }

    override fun x(readObserver: ((Any) -> Unit)?): l1g {
        return t1g.x { invalid: p1g ->
            val snapshotId = synchronized(t1g.I()) {
                t1g.i().also { t1g.u(it + 1) }
            }
            fkd(snapshotId, invalid, readObserver)
        }
    }
}
