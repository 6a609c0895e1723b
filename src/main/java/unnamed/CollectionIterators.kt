/*
 * Adds iterators over an IndexedSource that yield keyAt(i) or valueAt(i) from index 0 and recheck
 * size() on each hasNext.
 */
@file:JvmName("CollectionIterators")

package unnamed

fun IndexedSource.intIterator(): IntIterator =
    object : IntIterator() {
        var index = 0

        override fun nextInt(): Int = keyAt(index++)

        override fun hasNext(): Boolean = index < size()
    }

fun IndexedSource.iterator(): Iterator<Any?> {
    return object : Iterator<Any?> {
        var index = 0

        override fun hasNext(): Boolean = index < size()

        override fun next(): Any? = valueAt(index++)

    }
}
