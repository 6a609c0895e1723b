/*
 * Handles each event of a V3 schedule create. Failures are logged and passed to the view model
 * with a retry of createScheduleV3, and progress shows loading. A result may notify the overview
 * and then runs the shared save/update/delete completion step. Unlike CreateScheduleEventHandler,
 * it calls the overview callback itself, using the scheduleId from the response.
 */
package com.daldevio.scheduling.intuitiveschedules.setup

import com.daldevio.base.featureflags.FeatureFlags
import com.daldevio.base.logging.e
import com.daldevio.base.logging.i
import com.daldevio.base.utility.Fail
import com.daldevio.base.utility.InProgress
import com.daldevio.base.utility.UseCaseEvent
import com.daldevio.base.utility.Value
import com.daldevio.scheduling.intuitiveschedules.overview.OverviewScheduleUpdate
import timber.log.Timber

internal class CreateScheduleV3EventHandler(
    private val viewModel: ISScheduleSetupViewModel,
    private val overviewScheduleUpdateData: (ScheduleSetupEntity, OverviewScheduleUpdate) -> Unit,
    private val scheduleSetupEntity: ScheduleSetupEntity,
) {
    suspend fun handleEvent(response: UseCaseEvent<ISCreateScheduleV3UseCase.CreateScheduleV3Response>) {
        when (response) {
            is Fail -> {
                Timber.e(viewModel, "Create schedule error", response.throwable)
                viewModel.handleRequestError(response.throwable) {
                    viewModel.createScheduleV3(scheduleSetupEntity, overviewScheduleUpdateData)
                }
            }
            is InProgress -> viewModel.showLoadingState()
            is Value -> {
                // A null scheduleId is logged and reported as "0", so an id-less response still
                // produces a Created update with id "0".
                val data = response.responseValues
                Timber.i(
                    viewModel,
                    "Schedule created - ${data.diffuserSchedule.scheduleId ?: "0"}"
                )
                // The overview callback runs only while this remote flag is on, and always before
                // the completion step, which runs either way.
                if (FeatureFlags.Remote.isGestureHapticsScheduleEnabled) {
                    overviewScheduleUpdateData(
                        scheduleSetupEntity,
                        OverviewScheduleUpdate.Created(
                            data.diffuserSchedule.scheduleId ?: "0"
                        )
                    )
                }
                viewModel.handleSaveUpdateDeleteScheduleV3Response()
            }
        }
    }
}
