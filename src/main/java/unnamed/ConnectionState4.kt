package unnamed

enum class ConnectionState4(val byte: Byte) {
    CONNECTED(0), NOT_CONNECTED(1), WRONG_PASSWORD(2), UNKNOWN(-1);

    companion object {
        fun fromByte(byte: Byte): ConnectionState4 {
            // Any byte with no matching entry, including -1, gives UNKNOWN.
            return entries.firstOrNull { it.byte == byte } ?: UNKNOWN
        }
    }
}
