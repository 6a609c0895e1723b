/*
 * Wraps an Android SparseArray as an int-keyed map of nullable values; get returns null for absent
 * keys, and put replaces existing entries.
 */
package unnamed

import android.util.SparseArray

class SparseObjectMap(private val values: SparseArray<Any?>) {
    @JvmOverloads
    constructor(capacity: Int = DEFAULT_INITIAL_CAPACITY) : this(SparseArray<Any?>(capacity))

    fun get(i: Int): Any? {
        return values.get(i)
    }

    fun put(i: Int, any: Any?) {
        values.put(i, any)
    }

    companion object {
        const val DEFAULT_INITIAL_CAPACITY: Int = 10
    }
}
