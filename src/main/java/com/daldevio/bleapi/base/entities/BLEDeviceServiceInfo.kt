/*
 * Pairs a Bluetooth GATT service with a name for it.
 */
package com.daldevio.bleapi.base.entities

import android.bluetooth.BluetoothGattService

interface BLEDeviceServiceInfo {
    val service: BluetoothGattService
    val serviceName: String
}
