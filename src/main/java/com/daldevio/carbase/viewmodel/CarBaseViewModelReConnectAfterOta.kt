/*
 * Reconnects the view model's diffuser manager to a MAC address after an OTA update, and sets the
 * screen state to a connection timeout error when the connect call fails.
 */
package com.daldevio.carbase.viewmodel

import com.daldevio.base.entities.BLEConnectivityErrorState
import com.daldevio.base.logging.e
import com.daldevio.bleapi.base.entities.BLEDeviceAddress
import com.daldevio.bleapi.car.entities.BLECarDiffuserScreenState
import kotlinx.coroutines.flow.update
import timber.log.Timber

/**
 * Re-establishes a BLE connection to the diffuser after an OTA update.
 */
internal suspend fun CarBaseViewModel.reConnectAfterOta(macAddress: String) {
    try {
        // An address that cannot be parsed ends the attempt silently, without setting an error
        // state.
        val deviceAddress = BLEDeviceAddress.from(macAddress) ?: return

        val connectionTimeOut = 20_000L // 20 seconds
        val isConnected = bleCarDiffuserManager.connect(deviceAddress, connectionTimeOut)

        if (!isConnected) {
            _carDiffuserScreenState.update {
                BLECarDiffuserScreenState.BLEError(BLEConnectivityErrorState.BLE_CONNECTION_TIME_OUT_ERROR)
            }
        }
    } catch (e: Exception) {
        // Exceptions are logged here and not rethrown.
        Timber.e(this, "Error at reconnect to diffuser via BLE after OTA", e)
    }
}
