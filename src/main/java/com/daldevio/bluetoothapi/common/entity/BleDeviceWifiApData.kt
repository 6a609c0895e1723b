package com.daldevio.bluetoothapi.common.entity

data class BleDeviceWifiApData(
    val ssid: String,
    val isSecured: Boolean,
    val rssi: Int,
) {
    // Access points are considered equal by SSID and security only; the signal strength is ignored.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as BleDeviceWifiApData

        if (ssid != other.ssid) return false
        return isSecured == other.isSecured
    }

    /**
     * This must match equals, so rssi stays out. Entries differing only in rssi collide in sets
     * and maps.
     */
    override fun hashCode(): Int {
        return ssid.hashCode() * 31 + isSecured.hashCode()
    }
}
