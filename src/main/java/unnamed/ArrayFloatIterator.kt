/*
 * Yields each element of a FloatArray from first to last, and throws NoSuchElementException once
 * the array is used up.
 */
package unnamed

import java.util.NoSuchElementException

class ArrayFloatIterator(private val array: FloatArray) : FloatIterator() {
    private var index = 0
    override fun hasNext(): Boolean = index < array.size

    override fun nextFloat(): Float {
        try {
            return array[index++]
        } catch (e: ArrayIndexOutOfBoundsException) {
            // Undoes the failed increment, so index stays at size and hasNext keeps returning
            // false.
            index--
            throw NoSuchElementException(e.message)
        }
    }
}
