/*
 * Derives beacon state from the first entry of scanRecord.viewIdMap, re-read on each access: a
 * value of at least 3 bytes means WALL and the PURA_3 model, otherwise UNKNOWN; the key's lowest
 * bit separates idle from active, and txPower is always null.
 */
package unnamed

class WallBeaconScanResult(private val scanRecord: StepsViewHolder) : BeaconScanResult {
    override val deviceState: DeviceState
        get() {
            val manufacturerDataList = scanRecord.viewIdMap
            if (manufacturerDataList.size() == 0) {
                return DeviceState.UNKNOWN
            }

            val data = manufacturerDataList.valueAt(0)
            return if (data != null && data.size >= 3) {
                DeviceState.WALL
            } else {
                DeviceState.UNKNOWN
            }
        }

    override val deviceType: DiffuserModel
        get() = if (deviceState == DeviceState.WALL) DiffuserModel.PURA_3 else DiffuserModel.UNKNOWN
    override val isIdle: Boolean
        get() {
            val manufacturerDataList = scanRecord.viewIdMap
            // An empty map counts as idle, so isActive is false then.
            return manufacturerDataList.size() == 0 ||
                (manufacturerDataList.size() >= 1 && (manufacturerDataList.keyAt(0) and 1) == 0)
        }
    override val isActive: Boolean
        get() = !isIdle
    override val manufacturerData: ByteArray?
        get() {
            val manufacturerDataList = scanRecord.viewIdMap
            if (manufacturerDataList.size() == 0) {
                return null
            }
            val key = manufacturerDataList.keyAt(0)

            var data = manufacturerDataList.valueAt(0) ?: return null

            if (data.size < 3) {
                return null
            }
            // Byte 0 is the key's second-lowest byte; bytes 1 to 3 copy the first three value
            // bytes and later ones are dropped. For key 0x0A01 and value [x, y, z, w] the result
            // is [0x0A, x, y, z].
            data = ByteArray(4) { i -> if (i == 0) (key shr 8).toByte() else data[i - 1] }
            return data
        }
    override val txPower: Int?
        get() = null
}
