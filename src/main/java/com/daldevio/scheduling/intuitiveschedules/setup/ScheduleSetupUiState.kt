package com.daldevio.scheduling.intuitiveschedules.setup

import com.daldevio.base.utility.DiffuserModel

sealed interface ScheduleSetupUiState{
    data object Initial : ScheduleSetupUiState
    data class InitialError(val throwable: Throwable) : ScheduleSetupUiState
    /**
     * Unless given, a new state starts loading, without error or conflicts, with no failedMethod
     * and a PURA_4 device.
     */
    data class ContentWithLoading(
        val fragranceData: Map<String, Any>,
        val scheduleSetupEntity: ScheduleSetupEntity,
        val updateByUser: Boolean = false,
        val isLoading: Boolean = true,
        val conflicts: ScheduleSetupConflicts? = null,
        val deviceType: DiffuserModel = DiffuserModel.PURA_4,
        val error: Boolean = false,
        val failedMethod: (() -> Unit)? = null
    ) : ScheduleSetupUiState
    data object Finish : ScheduleSetupUiState
    data object Loading : ScheduleSetupUiState
}
