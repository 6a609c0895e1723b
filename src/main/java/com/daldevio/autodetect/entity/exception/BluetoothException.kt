package com.daldevio.autodetect.entity.exception

/**
 * BLE Exception
 */
class BluetoothException(
    val error: BluetoothError,
    override val message: String = when (error) {
        is BluetoothError.PermissionError -> "Missing Bluetooth permissions"
        is BluetoothError.ScanError -> "Bluetooth scan error: ${error.errorMessage}"
        is BluetoothError.UnknownError -> "Unknown Error - ${error.errorMessage}"
    }
) : Exception(message)
