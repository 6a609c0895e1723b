/*
 * Forwards schedule deltas to the onUpdate callback together with their update type, logging each
 * one against the view model's device id.
 */
package com.daldevio.scheduling.intuitiveschedules.setup

import com.daldevio.base.logging.i
import com.daldevio.scheduling.intuitiveschedules.overview.OverviewScheduleUpdate
import kotlinx.coroutines.flow.FlowCollector
import timber.log.Timber

internal class ScheduleDeltasCollector(
    private val viewModel: ISScheduleSetupViewModel,
    private val onUpdate: (ScheduleSetupEntity, OverviewScheduleUpdate) -> Unit
) : FlowCollector<ObserveScheduleDeltasUseCase.Response> {
    override suspend fun emit(value: ObserveScheduleDeltasUseCase.Response) {
        handleScheduleDelta(value)
    }

    suspend fun handleScheduleDelta(response: ObserveScheduleDeltasUseCase.Response) {
        val scheduleEntity = response.setupEntity
        // Responses without a setup entity are dropped silently, so onUpdate never receives null.
        scheduleEntity ?: return

        val updateType = response.updateType

        Timber.i(
            loggable = viewModel,
            message = "Schedule record received for ${viewModel.deviceId} - updateType: $updateType, scheduleRecord: $scheduleEntity",
        )
        onUpdate(scheduleEntity, updateType)
    }
}
