/*
 * Pairs a platform Bluetooth device with an optional integer version, which is null unless one is
 * given.
 */
package com.daldevio.bleapi.base.entities

import android.bluetooth.BluetoothDevice

data class CustomBluetoothDevice(
    val bluetoothDevice: BluetoothDevice,
    val bluetoothDeviceVersion: Int? = null
)
