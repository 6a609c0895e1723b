/*
 * Plain exception with a fixed message that Bluetooth is not enabled.
 */
package com.daldevio.bluetoothapi.common.entity.exception

class BluetoothNotEnabledException() : Exception(
    "Bluetooth is not enabled."
)
