/*
 * Pools CharArray buffers in a stack guarded by the instance lock, with b counting the total
 * characters pooled. A returned array is kept only while that total stays below o20.a().
 */
package unnamed

import kotlin.collections.ArrayDeque

internal abstract class l62 {
    @JvmField
    var b = 0

    @JvmField
    val a = ArrayDeque<CharArray>()

    fun a(array: CharArray) {
        synchronized(this) {
            val nextSize = b + array.size
            if (nextSize < o20.a()) {
                b = nextSize
                a.addLast(array)
            }
        }
    }

    /**
     * size is used only when the pool is empty. Otherwise the most recently returned array is
     * handed out whatever its length.
     */
    fun b(size: Int): CharArray {
        synchronized(this) {
            val buffer = a.removeLastOrNull()
            if (buffer != null) {
                b -= buffer.size
                return buffer
            }
        }
        // The new array is allocated after the lock is released.
        return CharArray(size)
    }
}
