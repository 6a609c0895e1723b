/*
 * Keeps a list of index-and-key entries that callers read through the List interface, while
 * changes go only through addItem and removeItem. Every read and write reaches the same backing
 * list passed to the constructor, so changes made through the caller's own reference show through
 * too.
 */
package unnamed

class IndexedKeyList(private val delegate: MutableList<IndexedKey>) : List<IndexedKeyList.IndexedKey> by delegate {

    constructor() : this(ResetStepList())

    interface IndexedKey {
        val index: Int
        val key: Any?
    }

    override fun contains(element: IndexedKey): Boolean {
        return delegate.contains(element)
    }

    override val size: Int
        get() = delegate.size

    override fun indexOf(element: IndexedKey): Int {
        return delegate.indexOf(element)
    }

    override fun lastIndexOf(element: IndexedKey): Int {
        return delegate.lastIndexOf(element)
    }

    fun addItem(item: IndexedKey) {
        delegate.add(item)
    }

    /**
     * Removes only the first equal entry and does nothing if none matches, while addItem appends
     * duplicates freely.
     */
    fun removeItem(item: IndexedKey) {
        delegate.remove(item)
    }
}
