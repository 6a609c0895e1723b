package unnamed

import com.daldevio.base.utility.DiffuserModel

/**
 * A diffuser seen in a Bluetooth scan. Two readings of the same device (same MAC address) are
 * equal whatever their signal, so a list keeps one entry per device.
 */
class ScannedBleDevice(
    val name: String,
    val rssi: Int,
    val macAddress: String,
    val diffuserModel: DiffuserModel,
    val deviceTypeCode: Int,
) {
    override fun equals(other: Any?): Boolean = other is ScannedBleDevice && other.macAddress == macAddress

    override fun hashCode(): Int = macAddress.hashCode()
}
