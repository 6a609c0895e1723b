package unnamed

/** Wi-Fi info for a remote BLE device */
public data class BleDeviceWifiApData(
    val ssid: String,
    val isSecured: Boolean,
    val rssi: Int,
) {
    // rssi is not part of equality
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as BleDeviceWifiApData
        if (ssid != other.ssid) return false
        return isSecured == other.isSecured
    }

    /**
     * Leaves out rssi, matching equals, so one network seen at different signal strengths hashes
     * alike.
     */
    override fun hashCode(): Int = ssid.hashCode() * 31 + isSecured.hashCode()
}
