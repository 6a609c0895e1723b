/*
 * Reads a BLE scan record's manufacturer-specific bytes into a flag bit, a product line, a level,
 * a model and serial bytes. Only the payload of the first manufacturer ID is used. A missing
 * payload becomes an empty array, so the getters hit their size checks instead of indexing past
 * the end.
 */
package unnamed

internal class DiffuserScanRecord(scanRecord: ScanRecord) : AdvertisementInfo {
    private val _manufacturerId: Int = scanRecord.manufacturerSpecificData.keyAt(0)
    private val scanData: ByteArray = scanRecord.manufacturerSpecificData[_manufacturerId] ?: byteArrayOf()

    override fun isBit7Set(): Boolean {
        if (scanData.size < 2) return false
        return ByteBinary.toBinarySubstring(scanData[1], 7, 7) == "1"
    }

    override fun isBit7Clear(): Boolean {
        return !isBit7Set()
    }

    /**
     * The product line is taken from bits 4–6 of byte 1, but only when the payload has at least
     * seven bytes, the same length the serial needs.
     */
    override fun getDeviceType(): ProductLine {
        return if (scanData.size > 6) {
            ProductLine.fromString(ByteBinary.toBinarySubstring(scanData[1], 4, 6))
        } else {
            ProductLine.UNKNOWN
        }
    }

    override fun getLevel(): Int? {
        // Bytes are signed, so stored values above 127 read as negative and, like zero, give null.
        if (scanData.size < 3 || scanData[2] <= 0) return null
        return scanData[2].toInt()
    }

    override fun getProductModel(): DiffuserModel {
        val level = getLevel()
        return when (this.getDeviceType()) {
            // For example, a WALL payload with level 4 or higher maps to PURA_4, while level 3 or
            // null maps to PURA_3. A CAR payload maps to PURA_CAR_PRO only at exactly 27.
            ProductLine.CAR -> if (level != null && level == 27) DiffuserModel.PURA_CAR_PRO else DiffuserModel.PURA_CAR
            ProductLine.PLUS -> DiffuserModel.PURA_PLUS
            ProductLine.MINI -> DiffuserModel.PURA_MINI
            ProductLine.WALL -> if (level != null && level >= 4) DiffuserModel.PURA_4 else DiffuserModel.PURA_3
            else -> DiffuserModel.PURA_3
        }
    }

    override fun getSerialBytes(): ByteArray? {
        // copyOfRange's end index is exclusive, so this returns the four bytes at indices 3
        // through 6.
        return if (scanData.size > 6) scanData.copyOfRange(3, 7) else null
    }
}
