/*
 * Closed set of states for the diffuser safety screen: idle, in progress, message error,
 * onboarding finished, or a BLE connectivity error.
 */
package com.daldevio.cardiffuseronboarding.diffusersetupcomplete

import com.daldevio.base.entities.BLEConnectivityErrorState

sealed interface DiffuserSafetyUiState {
    data object Initial : DiffuserSafetyUiState
    data object Progress : DiffuserSafetyUiState
    data class Error(val message: String) : DiffuserSafetyUiState

    data object OnboardingComplete : DiffuserSafetyUiState

    data class BLEError(val bleConnectivityErrorState: BLEConnectivityErrorState) : DiffuserSafetyUiState
}
