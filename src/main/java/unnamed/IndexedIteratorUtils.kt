// IndexingIterator is internal to the standard library
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.collections.IndexingIterator

object IndexedIteratorUtils : IteratorUtilsBase() {

    /**
     * Indexes start at 0 and increase by one per next() call.
     */
    fun <T> Iterator<T>.withIndex(): Iterator<IndexedValue<T>> {
        return IndexingIterator(this)
    }

}
