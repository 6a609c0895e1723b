package unnamed

/**
 * Implementation of [PrimitiveArrayBuilder] for [Double]s.
 */
internal class DoubleArrayBuilder(
    bufferWithData: DoubleArray,
) : PrimitiveArrayBuilder<DoubleArray>() {

    private var buffer: DoubleArray = bufferWithData

    /**
     * Starts after the supplied data, so those elements are already part of the result.
     */
    override var position: Int = bufferWithData.size
        private set

    init {
        // Reserve room for at least ten elements up front.
        ensureCapacity(10)
    }

    override fun ensureCapacity(capacity: Int) {
        if (buffer.size < capacity) {
            // Grows to at least double the size. For example, asking for 11 with a buffer of 10
            // gives 20.
            buffer = buffer.copyOf(capacity.coerceAtLeast(buffer.size * 2))
        }
    }

    fun append(double: Double) {
        ensureCapacity()
        buffer[position++] = double
    }

    /**
     * Copies only the filled part and drops the spare capacity.
     */
    override fun build(): DoubleArray = buffer.copyOf(position)
}
