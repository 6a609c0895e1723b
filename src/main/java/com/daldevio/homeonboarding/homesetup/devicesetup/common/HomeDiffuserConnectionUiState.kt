/*
 * Defines the UI states of the diffuser search and connection flow. Singleton objects stand for
 * states without data. Classes stand for states that carry scan results, the selected device,
 * connection details or an error.
 */
package com.daldevio.homeonboarding.homesetup.devicesetup.common

import com.daldevio.base.utility.DiffuserModel
import com.daldevio.datasources.entity.DeviceDetailsEntity
import com.daldevio.homeonboarding.common.ScannedHomeDiffuser

interface HomeDiffuserConnectionUiState {
    object Initial : HomeDiffuserConnectionUiState
    object Loading : HomeDiffuserConnectionUiState
    object Searching: HomeDiffuserConnectionUiState
    object Success: HomeDiffuserConnectionUiState
    /**
     * Holds the scan results alone, while DiffusersFound also pairs them with a DiffuserModel.
     */
    class DiffuserList(val diffusersList: List<ScannedHomeDiffuser>) : HomeDiffuserConnectionUiState
    /**
     * Keeps both the BLE MAC address and the device details of the failed attempt. errorCode and
     * throwable are nullable, so a failure may carry only a reason.
     */
    class ConnectionFailed(
        val reason: String,
        val errorCode: Int?,
        val deviceBleMacAddress: String,
        val diffuserDetail: DeviceDetailsEntity,
        val throwable: Throwable?,
    ) : HomeDiffuserConnectionUiState
    class DiffusersFound(
        val diffuserModel: DiffuserModel,
        val diffusers: List<ScannedHomeDiffuser>
    ) : HomeDiffuserConnectionUiState

    class DeviceSelected(val selectedDevice: ScannedHomeDiffuser) : HomeDiffuserConnectionUiState

    class Error(val throwable: Throwable) : HomeDiffuserConnectionUiState

    class Connected(
        val deviceBleMacAddress: String,
        val diffuserDetail: DeviceDetailsEntity
    ) : HomeDiffuserConnectionUiState
}
