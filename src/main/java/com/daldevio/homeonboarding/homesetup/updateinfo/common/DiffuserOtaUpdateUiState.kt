/*
 * Lists the states a diffuser's over-the-air update screen can be in, from idle and checking
 * through progress to completion or failure.
 */
package com.daldevio.homeonboarding.homesetup.updateinfo.common

sealed interface DiffuserOtaUpdateUiState {
    object Idle : DiffuserOtaUpdateUiState
    object Checking : DiffuserOtaUpdateUiState
    object UpToDate : DiffuserOtaUpdateUiState
    object UpdateAvailable : DiffuserOtaUpdateUiState
    /**
     * The only state that carries data: the update's progress percent.
     */
    data class UpdateInProgress(val percent: Int) : DiffuserOtaUpdateUiState
    object Completed : DiffuserOtaUpdateUiState
    object Failed : DiffuserOtaUpdateUiState
    object Unknown : DiffuserOtaUpdateUiState
}
