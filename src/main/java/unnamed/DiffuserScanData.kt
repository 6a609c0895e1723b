/*
 * Decodes a diffuser's advertisement. It takes the first entry of the scan record's viewIdMap as
 * manufacturer ID and data. From those bytes it derives power state, family, version, product and
 * a 4-byte payload. Byte reads go through readByte, which counts from offset 9 when the data is
 * longer than 9 bytes.
 */
package unnamed

class DiffuserScanData(
    scanRecord: StepsViewHolder
) : DiffuserScanInfo {
    private val manufacturerId: Int
    private val manufacturerData: ByteArray

    init {
        manufacturerId = scanRecord.viewIdMap.keyAt(0)
        // A missing entry becomes an empty array, so every getter falls back to false, UNKNOWN or
        // null.
        manufacturerData = scanRecord.viewIdMap.get(manufacturerId) ?: ByteArray(0)
    }

    override fun isOn(): Boolean {
        if (manufacturerData.isEmpty() || manufacturerData.size < 2 || !hasByte(1))
            return false

        // The unit counts as on only when the bit substring at positions 7..7 of byte 1 equals
        // "1".
        val diffuserBinary = BinaryUtils.toBinarySubstring(readByte(1), 7, 7)

        return diffuserBinary == "1"
    }

    override fun isOff(): Boolean = !this.isOn()

    /**
     * Model will be unknown when the manufacturer data is too short or holds an unknown model code
     * */
    override fun getModel(): DiffuserFamily {
        // The data needs at least 7 bytes before the family bits at positions 4..6 of byte 1 are
        // decoded.
        if (manufacturerData.size == 0 || manufacturerData.size <= 6 || !hasByte(1))
            return DiffuserFamily.UNKNOWN

        val diffuserBinary = BinaryUtils.toBinarySubstring(readByte(1), 4, 6)

        return DiffuserFamily.fromCode(diffuserBinary)
    }

    override fun getVersion(): Int? {
        if (manufacturerData.size < 3 || !hasByte(2)) return null

        val version = readByte(2)

        // Byte is signed, so values 0x80 and above read as negative and, like 0, yield null.
        return if (version > 0) version.toInt() else null
    }

    override fun getProduct(): DiffuserModel? {
        val version = getVersion()
        val model = getModel()

        return when (model) {
            // A wall unit reports PURA_4 only for version 4 or higher. A null version falls to
            // PURA_3.
            DiffuserFamily.WALL -> if (version != null && version >= 4) DiffuserModel.PURA_4 else DiffuserModel.PURA_3
            DiffuserFamily.MINI -> DiffuserModel.PURA_MINI
            DiffuserFamily.PLUS -> DiffuserModel.PURA_PLUS
            // Only version exactly 27 selects PURA_CAR_PRO.
            DiffuserFamily.CAR -> if (version != 27) DiffuserModel.PURA_CAR else DiffuserModel.PURA_CAR_PRO
            else -> DiffuserModel.PURA_3
        }
    }

    override fun getPayload(): ByteArray? {
        // Returns raw bytes 3 to 6 without the offset-9 shift that readByte applies.
        return if (manufacturerData.size > 6) manufacturerData.copyOfRange(3,7) else null
    }

    /**
     * When the manufacturer data is longer than 9 bytes, the index is counted from offset 9.
     * */
    private fun readByte(index: Int): Byte =
        if (manufacturerData.size > 9) manufacturerData.drop(9)[index] else manufacturerData[index]

    private fun hasByte(index: Int): Boolean {
        // Example: with 12 bytes, available is 3, so index 2 is valid and reads raw byte 11.
        val available = if (manufacturerData.size > 9) manufacturerData.size - 9 else manufacturerData.size
        return index in 0 until available
    }
}
