/*
 * Pairs each connection status with its wire byte; fromByte returns the first match and falls back
 * to UNKNOWN for unlisted bytes.
 */
package com.daldevio.bluetoothapi.common.entity

enum class DeviceConnectionStatus(val byte: Byte) {
    CONNECTED(0),
    NOT_CONNECTED(1),
    WRONG_PASSWORD(2),
    UNKNOWN(-1);

    companion object {
        fun fromByte(status: Byte): DeviceConnectionStatus {
            return DeviceConnectionStatus.values().firstOrNull { it.byte == status } ?: UNKNOWN
        }
    }
}
