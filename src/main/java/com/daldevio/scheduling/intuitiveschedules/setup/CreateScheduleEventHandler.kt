/*
 * Reacts to each event from the conflict-checking schedule save. A failure is logged and handed to
 * the view model with a retry, progress shows loading, and a result goes to the view model. The
 * entity and callback it was built with are kept so that a retry repeats the same create call.
 */
package com.daldevio.scheduling.intuitiveschedules.setup

import com.daldevio.base.logging.e
import com.daldevio.base.logging.i
import com.daldevio.base.utility.Fail
import com.daldevio.base.utility.InProgress
import com.daldevio.base.utility.UseCaseEvent
import com.daldevio.base.utility.Value
import com.daldevio.scheduling.intuitiveschedules.overview.OverviewScheduleUpdate
import timber.log.Timber

internal class CreateScheduleEventHandler(
    private val viewModel: ISScheduleSetupViewModel,
    private val overviewScheduleUpdateData: (ScheduleSetupEntity, OverviewScheduleUpdate) -> Unit,
    private val scheduleSetupEntity: ScheduleSetupEntity,
) {
    suspend fun handleEvent(response: UseCaseEvent<ISSaveScheduleBaseUseCase.ConflictsResponse>) {
        when (response) {
            is Fail -> {
                Timber.e(viewModel, "Create schedule error", response.throwable)
                // The retry lambda calls createSchedule again with the same stored entity and
                // overview callback.
                viewModel.handleRequestError(response.throwable) {
                    viewModel.createSchedule(scheduleSetupEntity, overviewScheduleUpdateData)
                }
            }
            is InProgress -> viewModel.showLoadingState()
            is Value -> {
                val data = response.responseValues
                Timber.i(
                    viewModel,
                    "Schedule created? - ${data.conflicts == null}. Conflicts ${data.conflicts}"
                )
                // The callback is not called here; it is passed on with the conflicts. The Created
                // update carries freeSchedulePosition as text, so 3 gives "3", and -1 (stored by
                // SetupDataFlowCollector when freeSlotIndex is null) gives "-1".
                viewModel.handleSaveScheduleResponse(
                    data.conflicts,
                    overviewScheduleUpdateData,
                    OverviewScheduleUpdate.Created(viewModel.freeSchedulePosition.toString())
                )
            }
        }
    }
}
