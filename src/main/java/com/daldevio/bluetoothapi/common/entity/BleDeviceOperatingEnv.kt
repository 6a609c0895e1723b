/*
 * Maps a byte to an environment by position: 0 is DEV, 1 STAGING, 2 PRODUCTION, anything else
 * UNKNOWN.
 */
package com.daldevio.bluetoothapi.common.entity

enum class BleDeviceOperatingEnv {
    DEV, STAGING, PRODUCTION, UNKNOWN;

    companion object {
        fun from(envByte: Byte): BleDeviceOperatingEnv {
            return if (envByte in 0..2) {
                BleDeviceOperatingEnv.values()[envByte.toInt()]
            } else {
                UNKNOWN
            }
        }
    }
}
