/*
 * Plain exception with a fixed message that Bluetooth is not supported.
 */
package com.daldevio.bluetoothapi.common.entity.exception

class BluetoothNotSupportedException() : Exception(
    "Bluetooth is not supported."
)
