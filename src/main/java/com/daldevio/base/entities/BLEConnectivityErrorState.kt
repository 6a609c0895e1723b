/*
 * Lists BLE connectivity error states, with NONE meaning no error; the extension treats unknown
 * and connection time-out errors as one group.
 */
package com.daldevio.base.entities

enum class BLEConnectivityErrorState {
    BLUETOOTH_ERROR,
    BLUETOOTH_DISABLED_ERROR,
    LOCATION_ERROR,
    NETWORK_ERROR,
    UNKNOWN_ERROR,
    BLE_CONNECTION_TIME_OUT_ERROR,
    NONE;
}

fun BLEConnectivityErrorState.isTimeOutOrUnknownError() =
    this == BLEConnectivityErrorState.UNKNOWN_ERROR || this == BLEConnectivityErrorState.BLE_CONNECTION_TIME_OUT_ERROR
