package unnamed

public class KeyIterator<K : Any, V : Any>(
    map: StateMap<K, V>,
    iterator: Iterator<Map.Entry<K, V>>,
) : StateMapIterator<K, V>(map, iterator), MutableIterator<K> {

    /**
     * Yields entry keys and throws IllegalStateException once no entry is pending.
     */
    override fun next(): K {
        // Take the pending entry, then move the underlying iterator forward
        val entry = this.nextEntry() ?: throw IllegalStateException()
        this.advance()
        return entry.key
    }

}
