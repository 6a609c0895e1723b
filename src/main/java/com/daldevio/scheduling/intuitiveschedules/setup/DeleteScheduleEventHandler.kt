package com.daldevio.scheduling.intuitiveschedules.setup

import com.daldevio.base.logging.e
import com.daldevio.base.logging.i
import com.daldevio.base.utility.Fail
import com.daldevio.base.utility.InProgress
import com.daldevio.base.utility.UseCaseEvent
import com.daldevio.base.utility.Value
import com.daldevio.scheduling.common.usecase.DeleteScheduleUseCase
import unnamed.AppLogger

internal class DeleteScheduleEventHandler(
    private val viewModel: ISScheduleSetupViewModel,
) {
    suspend fun handleEvent(response: UseCaseEvent<DeleteScheduleUseCase.Response>) {
        when (response) {
            is Fail -> {
                AppLogger.e(viewModel, "Delete schedule error", response.throwable)
                // The retry action calls deleteSchedule again through a bound reference with no
                // arguments.
                viewModel.handleRequestError(response.throwable, viewModel::deleteSchedule)
            }
            is InProgress -> viewModel.showLoadingState()
            is Value -> {
                AppLogger.i(
                    viewModel,
                    "Schedule ${viewModel.originalSetupEntity.scheduleId} removed."
                )
                // Success follows the same completion step as the V3 create handler.
                viewModel.handleSaveUpdateDeleteScheduleV3Response()
            }
        }
    }
}
