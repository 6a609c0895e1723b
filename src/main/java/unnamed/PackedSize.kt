package unnamed

@JvmInline
value class PackedSize(
    val packed: Long
) {
    // Width is stored in the upper 32 bits, height in the lower 32 bits
    val width: Int
        get() = (packed shr 32).toInt()

    /**
     * toInt keeps the low 32 bits as signed, so a height can read negative.
     */
    val height: Int
        get() = (packed and 0xffffffffL).toInt()

    override fun toString(): String {
        return "$width x $height"
    }

    companion object {
        val Zero = PackedSize(0L)
    }
}
