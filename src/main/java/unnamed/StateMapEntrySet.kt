/*
 * Presents a SnapshotStateMap's entries as a mutable set. Lookups and removals go straight to the
 * backing map by key, and adding is refused through snapshotNotSupported. retainAll uses an
 * optimistic loop: it reads the map and its modification count under sync, builds a pruned copy,
 * and commits only if the count is unchanged, retrying otherwise.
 */
package unnamed

import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.runtime.snapshots.withCurrent
import androidx.compose.runtime.snapshots.writable

/**
 * Set of map entries used to iterate a [SnapshotStateMap].
 * */
internal class StateMapEntrySet<K, V>(
    private val stateMap: SnapshotStateMap<K, V>
) : SnapshotStateMapBase<K, V>(stateMap), MutableSet<MutableMap.MutableEntry<K, V>> {

    private fun addEntry(
        element: MutableMap.MutableEntry<K, V>
    ) = snapshotNotSupported()

    override fun add(
        element: MutableMap.MutableEntry<K, V>
    ): Boolean = addEntry(element)

    /**
     * An absent key reads as null, so an entry with a null value also matches a missing key.
     */
    private fun containsEntry(element: Map.Entry<K, V>) =
        stateMap[element.key] == element.value

    override fun contains(
        element: MutableMap.MutableEntry<K, V>
    ): Boolean = containsEntry(element)

    override fun containsAll(
        elements: Collection<MutableMap.MutableEntry<K, V>>
    ): Boolean = elements.all { contains(it) }

    private fun addAllEntries(
        elements: Collection<MutableMap.MutableEntry<K, V>>
    ) = snapshotNotSupported()

    override fun addAll(
        elements: Collection<MutableMap.MutableEntry<K, V>>
    ): Boolean = addAllEntries(elements)

    /**
     * Removes by key alone, whatever value the entry holds. It returns false when the key was
     * absent or mapped to null.
     */
    private fun removeEntry(
        element: Map.Entry<K, V>
    ): Boolean = stateMap.remove(element.key) != null

    override fun remove(element: MutableMap.MutableEntry<K, V>): Boolean =
        removeEntry(element)

    override fun removeAll(
        elements: Collection<MutableMap.MutableEntry<K, V>>
    ): Boolean = elements.fold(false) { changed, el ->
        stateMap.remove(el.key) != null || changed
    }

    override fun retainAll(
        elements: Collection<MutableMap.MutableEntry<K, V>>
    ): Boolean {
        var modified = false
        // For duplicate keys the last entry's value wins.
        val retained = elements.associate { it.key to it.value }
        do {
            var map: ojc<K, V>? = null
            var snapshotId = 0
            synchronized(sync) {
                @Suppress("UNCHECKED_CAST")
                val stateRecord =
                    stateMap.firstStateRecord as SnapshotStateMap.StateMapStateRecord<K, V>
                stateRecord.withCurrent {
                    map = it.map
                    snapshotId = it.modification
                }
            }
            // The builder edits a copy, so the stored map stays untouched until the commit below.
            val builder = map!!.builder()
            for (entry in stateMap) {
                if (!retained.containsKey(entry.key) || retained[entry.key] != entry.value) {
                    builder.remove(entry.key)
                    modified = true
                }
            }
            val newMap = builder.a()
            // When nothing was removed, the rebuilt map equals the captured one, and the loop
            // exits without writing.
            if (newMap == map) break
            @Suppress("UNCHECKED_CAST")
            val current =
                stateMap.firstStateRecord as SnapshotStateMap.StateMapStateRecord<K, V>
            // Only commit the new map if no other write happened since it was read
            val newSet = current.writable(stateMap) {
                synchronized(sync) {
                    // A changed modification count means another write happened after the read, so
                    // false makes the loop start again.
                    if (modification == snapshotId) {
                        this.map = newMap
                        modification++
                        true
                    } else {
                        false
                    }
                }
            }
        } while (!newSet)

        return modified
    }

    /**
     * Iterates the currently readable map's entries through StateMapIterator.
     */
    override fun iterator(): MutableIterator<MutableMap.MutableEntry<K, V>> =
        StateMapIterator(stateMap, stateMap.readable.map.iterator())
}
