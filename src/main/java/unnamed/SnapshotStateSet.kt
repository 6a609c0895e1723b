/*
 * Exposes the values of a p2g map as a MutableSet, so membership and removal act on values rather
 * than keys. removeAll and retainAll use an optimistic loop. Each pass reads the map and a counter
 * under the q2g.a() lock and builds an edited copy. The copy is installed only if the counter is
 * unchanged; otherwise the pass starts again.
 */
package unnamed

internal class SnapshotStateSet<K, V>(map: p2g<K, V>) : y1g<K, V, V>(map), MutableSet<V> {
    /**
     * A value counts as present if any key maps to it.
     */
    override fun contains(element: V) = b().containsValue(element)

    override fun containsAll(elements: Collection<V>) =
        elements.all { b().containsValue(it) }

    override fun add(element: V) = q2g.b()

    override fun addAll(elements: Collection<V>) = q2g.b()

    override fun iterator() =
        d9g(b(), b().h().i().entries.iterator())

    override fun remove(element: V) =
        b().o(element)

    override fun removeAll(elements: Collection<V>): Boolean {
        // toSet makes each per-entry test a hash lookup, and duplicates in elements collapse.
        val removeSet = elements.toSet()
        val stateMap = b()
        var removed = false
        // Retries when the map was modified between reading and writing the record.
        do {
            var oldMap: ojc<K, V>?
            var oldModCount: Int
            synchronized(q2g.a()) {
                val readable = t1g.F(stateMap.k() as p2g.a<K, V>)
                oldMap = readable.i()
                oldModCount = readable.j()
            }
            // Edits go to a builder copy, so the stored map stays unchanged until the copy is
            // installed.
            val mapBuilder = oldMap!!.builder()
            for (entry in stateMap) {
                // Every key whose value matches is dropped. For example, {a→1, b→1, c→2} with
                // removeAll([1]) leaves {c→2} and returns true.
                if (entry.value in removeSet) {
                    mapBuilder.remove(entry.key)
                    removed = true
                }
            }
            val newMap = mapBuilder.a()
            // If nothing changed, the method returns without writing or bumping the counter.
            if (newMap == oldMap) return removed
            val current = stateMap.k() as p2g.a<K, V>
            t1g.J()
            val snapshot: l1g
            var result: Boolean
            synchronized(t1g.I()) {
                snapshot = l1g.e.c()
                val writable = t1g.h0(current, stateMap, snapshot)
                synchronized(q2g.a()) {
                    // Suppose the counter read earlier was 4 and another writer raised it to 5.
                    // The check fails, result is false, and the loop rebuilds from the newer map.
                    if (writable.j() == oldModCount) {
                        writable.k(newMap)
                        // Incrementing the counter makes any concurrent pass that read the old
                        // value fail its own check.
                        writable.l(writable.j() + 1)
                        result = true
                    } else {
                        result = false
                    }
                }
            }
            t1g.Q(snapshot, stateMap)
        } while (!result)
        return removed
    }

    override fun retainAll(elements: Collection<V>): Boolean {
        val retainSet = elements.toSet()
        val stateMap = b()
        var retained = false
        // Retries when the map was modified between reading and writing the record.
        do {
            var oldMap: ojc<K, V>?
            var oldModification: Int
            synchronized(q2g.a()) {
                val readable = t1g.F(stateMap.k() as p2g.a<K, V>)
                oldMap = readable.i()
                oldModification = readable.j()
            }
            val mapBuilder = oldMap!!.builder()
            for (entry in stateMap) {
                // Entries whose value is absent from elements are removed. For example, {a→1, b→2}
                // with retainAll([2]) leaves {b→2}, and an empty elements removes every entry.
                if (entry.value !in retainSet) {
                    mapBuilder.remove(entry.key)
                    retained = true
                }
            }
            val newMap = mapBuilder.a()
            if (newMap == oldMap) return retained
            val current = stateMap.k() as p2g.a<K, V>
            t1g.J()
            val snapshot: l1g
            var result: Boolean
            synchronized(t1g.I()) {
                snapshot = l1g.e.c()
                val writable = t1g.h0(current, stateMap, snapshot)
                synchronized(q2g.a()) {
                    // This uses the same counter check as removeAll: on a mismatch nothing is
                    // written and the loop retries.
                    if (writable.j() == oldModification) {
                        writable.k(newMap)
                        writable.l(writable.j() + 1)
                        result = true
                    } else {
                        result = false
                    }
                }
            }
            t1g.Q(snapshot, stateMap)
        } while (!result)
        return retained
    }
}
