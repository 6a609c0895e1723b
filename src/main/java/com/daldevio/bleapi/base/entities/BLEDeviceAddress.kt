/*
 * Holds a Bluetooth address; the private constructor forces creation through the checking factory.
 */
package com.daldevio.bleapi.base.entities

import android.bluetooth.BluetoothAdapter

import java.io.Serializable

class BLEDeviceAddress private constructor(
    val value: String
): Serializable {
    companion object {
        /**
         * Returns null for malformed strings, including ones with lowercase hex digits.
         */
        fun from(address: String): BLEDeviceAddress? =
            address.takeIf { BluetoothAdapter.checkBluetoothAddress(address) }
                ?.let { BLEDeviceAddress(it) }
    }
}
