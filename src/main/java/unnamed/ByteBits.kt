package unnamed

/**
 * Bit-level reads of advertised bytes.
 */
object ByteBits {
    /**
     * Bits start..end (inclusive, 0 = most significant) of byte as base-2 text; e.g. 0x05 is
     * "00000101", so slice(0x05, 7, 7) is "1".
     */
    fun slice(byte: Byte, start: Int, end: Int): String =
        byte.toUByte().toString(2).padStart(8, '0').substring(start..end)
}
