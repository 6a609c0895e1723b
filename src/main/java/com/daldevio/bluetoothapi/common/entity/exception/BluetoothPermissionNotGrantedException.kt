/*
 * Plain exception with a fixed message that Bluetooth permission is missing.
 */
package com.daldevio.bluetoothapi.common.entity.exception

class BluetoothPermissionNotGrantedException() : Exception(
    "Bluetooth permission is not granted."
)
