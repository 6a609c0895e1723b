package com.daldevio.autodetect.scaning

import com.daldevio.autodetect.entity.exception.BluetoothException

/**
 * Whether the periodic BLE scan is running, stopped, or ended in an error.
 */
sealed interface BleScanState {
    data object Idle : BleScanState
    data object Scanning : BleScanState
    data class Error(val exception: BluetoothException) : BleScanState
}
