/*
 * Models each state of the schedule setup screen as one case of a sealed hierarchy, so a when over
 * it can be exhaustive without an else branch.
 */
package com.daldevio.scheduling.intuitiveschedules.setup

import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.utility.DiffuserModel
import unnamed.ScheduleSetupFragranceData

sealed interface ScheduleSetupUiState{
    data object InitialState : ScheduleSetupUiState
    data class ErrorState(val error: Throwable) : ScheduleSetupUiState
    /**
     * Unless given, a new state starts loading, without error or conflicts, with no onRetry
     * and a PURA_4 device.
     */
    data class ContentState(
        val fragranceData: Map<DiffuserBayType, ScheduleSetupFragranceData>,
        val scheduleSetupEntity: ScheduleSetupEntity,
        val isEdited: Boolean = false,
        val isLoading: Boolean = true,
        val conflicts: ScheduleSetupConflicts? = null,
        val deviceType: DiffuserModel = DiffuserModel.PURA_4,
        val hasError: Boolean = false,
        val onRetry: (() -> Unit)? = null
    ) : ScheduleSetupUiState
    /**
     * SavedState and ResetState carry no data; a single instance of each stands for the whole
     * case.
     */
    data object SavedState : ScheduleSetupUiState
    data object ResetState : ScheduleSetupUiState
}
