package unnamed

class ByteArrayBuilder(bufferWithData: UByteArray) : PrimitiveArrayBuilder() {

    @OptIn(ExperimentalUnsignedTypes::class)
    private var data = bufferWithData

    override var size = bufferWithData.size
        private set

    @OptIn(ExperimentalUnsignedTypes::class)
    override fun ensureCapacity(newSize: Int) {
        if (data.size < newSize) {
            // Grows to at least double: capacity 10 needing 11 becomes 20.
            data = data.copyOf(newSize.coerceAtLeast(data.size * 2))
        }
    }

    init {
        // Capacity becomes at least 10; size stays the length of the given buffer.
        ensureCapacity(10)
    }

    /**
     * Appends a single byte to this builder, resizing the underlying byte array if needed.
     */
    @OptIn(ExperimentalUnsignedTypes::class)
    fun append(value: Byte) {
        ensureCapacity()
        // Keeps the bit pattern, so -1 is stored as 255.
        data[size++] = value.toUByte()
    }

    @OptIn(ExperimentalUnsignedTypes::class)
    override fun toByteArray(): Any = copyOfData()

    /**
     * Return a copy of the underlying array, with its size equal to the content size.
     */
    @OptIn(ExperimentalUnsignedTypes::class)
    fun copyOfData(): UByteArray = data.copyOf(size)
}
