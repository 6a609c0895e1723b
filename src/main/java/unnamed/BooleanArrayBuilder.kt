/*
 * Accumulates Booleans in a growable array, starting with the given array as content, and build
 * returns a copy trimmed to size.
 */
package unnamed

internal class BooleanArrayBuilder(bufferWithData: BooleanArray) : PrimitiveArrayBuilder<BooleanArray>() {
    @PublishedApi
    internal var buffer =
        bufferWithData

    override var size: Int = bufferWithData.size
        private set
    init {
        ensureCapacity(10)
    }

    override fun ensureCapacity(requested: Int) {
        if (buffer.size < requested) {
            // Grows to the larger of the request and the doubled length, e.g. from 3 to 10.
            buffer = buffer.copyOf(requested.coerceAtLeast(buffer.size * 2))
        }
    }

    fun add(element: Boolean) {
        ensureExtraCapacity()
        buffer[size++] = element
    }

    override fun build(): BooleanArray =
        buffer.copyOf(size)

}
