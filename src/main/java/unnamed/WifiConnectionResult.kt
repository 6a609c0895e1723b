/*
 * Maps a status byte to a connection result; any unlisted byte becomes UNKNOWN.
 */
package unnamed

enum class WifiConnectionResult(val byte: Byte) {
    CONNECTED(0), NOT_CONNECTED(1), WRONG_PASSWORD(2), UNKNOWN(-1);

    companion object {
        fun fromByte(byte: Byte): WifiConnectionResult {
            return entries.firstOrNull { it.byte == byte } ?: UNKNOWN
        }
    }
}
