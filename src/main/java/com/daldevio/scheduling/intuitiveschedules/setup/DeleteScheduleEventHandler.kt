/*
 * Handles each event of a schedule delete. Failures are logged and offered for retry, progress
 * shows loading, and success notifies the overview and runs the shared completion step. It reads
 * viewModel.originalSetupEntity rather than keeping its own entity, so it uses whatever that
 * property holds when the result arrives.
 */
package com.daldevio.scheduling.intuitiveschedules.setup

import com.daldevio.base.logging.e
import com.daldevio.base.logging.i
import com.daldevio.base.utility.Fail
import com.daldevio.base.utility.InProgress
import com.daldevio.base.utility.UseCaseEvent
import com.daldevio.base.utility.Value
import com.daldevio.scheduling.common.usecase.DeleteScheduleUseCase
import com.daldevio.scheduling.intuitiveschedules.overview.OverviewScheduleUpdate
import timber.log.Timber

internal class DeleteScheduleEventHandler(
    private val viewModel: ISScheduleSetupViewModel,
    private val overviewScheduleUpdateData: (ScheduleSetupEntity, OverviewScheduleUpdate) -> Unit,
) {
    suspend fun handleEvent(response: UseCaseEvent<DeleteScheduleUseCase.Response>) {
        when (response) {
            is Fail -> {
                Timber.e(viewModel, "Delete schedule error", response.throwable)
                // The retry action calls deleteSchedule again with the same callback.
                viewModel.handleRequestError(response.throwable) { viewModel.deleteSchedule(overviewScheduleUpdateData) }
            }
            is InProgress -> viewModel.showLoadingState()
            is Value -> {
                // From here on, scheduleId must be non-null. The !! in the overview update throws
                // otherwise, and the completion step is then never reached.
                Timber.i(
                    viewModel,
                    "Schedule ${viewModel.originalSetupEntity.scheduleId} removed."
                )
                // The overview is told, as after a save; then the same completion step as the V3 create handler.
                overviewScheduleUpdateData(viewModel.originalSetupEntity, OverviewScheduleUpdate.Deleted(viewModel.originalSetupEntity.scheduleId!!))
                viewModel.handleSaveUpdateDeleteScheduleV3Response()
            }
        }
    }
}
