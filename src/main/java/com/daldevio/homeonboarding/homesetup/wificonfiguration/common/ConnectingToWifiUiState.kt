/*
 * Sealed, so an exhaustive when over these states needs no else branch.
 */
package com.daldevio.homeonboarding.homesetup.wificonfiguration.common

import com.daldevio.bluetoothapi.common.entity.BleDeviceConfigStepEnum

sealed interface ConnectingToWifiUiState {
    object Connecting : ConnectingToWifiUiState
    object Connected : ConnectingToWifiUiState
    /**
     * Data class, so errors with equal fields compare equal.
     */
    data class Error(val errorType: ErrorType, val configStepEnum: BleDeviceConfigStepEnum) :
        ConnectingToWifiUiState
}
