/*
 * Walks a DoubleArray front to back as a primitive DoubleIterator, so values are not boxed.
 */
package unnamed

import java.util.NoSuchElementException

import kotlin.collections.DoubleIterator

class DoubleArrayIterator(private val array: DoubleArray) : DoubleIterator() {

    private var index = 0

    override fun nextDouble(): Double {
        try {
            return array[index++]
        } catch (e: ArrayIndexOutOfBoundsException) {
            // Undoes the increment so the index stays at the array size.
            index--
            throw NoSuchElementException(e.message)
        }
    }

    override fun hasNext(): Boolean {
        return index < array.size
    }
}
