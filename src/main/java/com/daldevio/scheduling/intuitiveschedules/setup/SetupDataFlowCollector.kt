/*
 * Applies the initial setup data flow for a new schedule to the view model, acting only on the
 * first failure or value. The BooleanRef works as a once-only gate: a Fail or Value closes it
 * here, and FreeScheduleSlotCompletion sets such a ref when a flow completes. After that, every
 * later event is ignored. InProgress never closes the gate.
 */
package com.daldevio.scheduling.intuitiveschedules.setup

import com.daldevio.base.logging.e
import com.daldevio.base.logging.i
import com.daldevio.base.utility.Fail
import com.daldevio.base.utility.InProgress
import com.daldevio.base.utility.UseCaseEvent
import com.daldevio.base.utility.Value
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector
import timber.log.Timber

internal class SetupDataFlowCollector(
    private val completed: Ref.BooleanRef,
    private val viewModel: ISScheduleSetupViewModel,
) : FlowCollector<UseCaseEvent<GetInitialScheduleSetupDataUseCase.InitialSetupResponse>> {
    override suspend fun emit(value: UseCaseEvent<GetInitialScheduleSetupDataUseCase.InitialSetupResponse>) {
        when (value) {
            is Fail -> {
                // A failure only logs and closes the gate, so fragranceData and
                // freeSchedulePosition keep their earlier values.
                if (!completed.element) {
                    Timber.e(
                        viewModel,
                        "Failed to obtain latest available free schedules slot.",
                        value.throwable
                    )
                    completed.element = true
                }
            }
            is InProgress -> {
                if (!completed.element) {
                    viewModel.showLoadingState()
                }
            }
            is Value -> {
                if (!completed.element) {
                    Timber.i(
                        viewModel,
                        "Schedule setup data received - for new free schedule slot."
                    )
                    value.responseValues.apply {
                        viewModel.fragranceData = fragranceData
                        // A null freeSlotIndex is stored as -1. For example, a Value with null
                        // followed by a Value with 2 leaves the position at -1, because the gate
                        // is already closed.
                        viewModel.freeSchedulePosition = freeSlotIndex ?: -1
                        completed.element = true
                    }
                }
            }
        }
    }
}
