/*
 * Reading past the end undoes the index step before throwing NoSuchElementException, so hasNext
 * stays false and further reads fail the same way.
 */
package unnamed

/**
 * An iterator over the values of a `LongArray`.
 */
internal class LongArrayIterator(
    private val array: LongArray
) : LongIterator() {

    private var index = 0

    override fun nextLong(): Long {
        try {
            return array[index++]
        } catch (e: ArrayIndexOutOfBoundsException) {
            index--
            throw NoSuchElementException(e.message)
        }
    }

    override fun hasNext(): Boolean {
        return index < array.size
    }
}
