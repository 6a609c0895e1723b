/*
 * A mutable entry iterator over a PersistentHashMap. It passes iteration, removal and value writes
 * to a FlattenedIterator built with eight entry iterators that refer back to this object.
 */
package unnamed

internal class MapEntryIterator(map: PersistentHashMap<Any, Any?>) :
    MutableIterator<MutableMap.MutableEntry<Any, Any?>> {

    // 8 段分のノードイテレータを持つ走査本体
    private val base = FlattenedIterator(map, Array<EntryIterator>(8) { MutableEntryIterator(this) })

    override fun next(): MutableMap.MutableEntry<Any, Any?> {
        @Suppress("UNCHECKED_CAST")
        return base.next() as MutableMap.MutableEntry<Any, Any?>
    }

    /**
     * Hands the key and value to the underlying iterator's setValue.
     */
    fun setEntry(key: Any?, value: Any?) {
        base.setValue(key, value)
    }

    override fun hasNext(): Boolean {
        return base.hasNext()
    }

    override fun remove() {
        base.remove()
    }
}
