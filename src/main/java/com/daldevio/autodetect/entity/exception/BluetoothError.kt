/*
 * Sealed set of Bluetooth failures: missing permissions, a scan failure with its connectivity
 * state and message, or an unknown error with an optional cause.
 */
package com.daldevio.autodetect.entity.exception

import com.daldevio.base.entities.BLEConnectivityErrorState

sealed class BluetoothError {

    data object PermissionError : BluetoothError()
    data class ScanError(
        val bleConnectivityErrorState: BLEConnectivityErrorState,
        val errorMessage: String
    ) : BluetoothError()
    data class UnknownError(
        val errorMessage: String,
        val cause: Throwable?
    ) : BluetoothError()
}
