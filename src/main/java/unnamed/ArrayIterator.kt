/*
 * Iterates an array front to back, one element per next call.
 */
package unnamed

import java.util.NoSuchElementException

internal class ArrayIterator<out T>(
    private val array: Array<out T>,
) : Iterator<T> {
    private var index: Int = 0

    override fun hasNext(): Boolean = index < array.size

    override fun next(): T {
        try {
            return array[index++]
        } catch (e: ArrayIndexOutOfBoundsException) {
            // Undoes the increment, so the index stays at the array size and hasNext keeps
            // returning false.
            index--
            throw NoSuchElementException(e.message)
        }
    }
}
