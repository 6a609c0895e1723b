package com.daldevio.scheduling.intuitiveschedules.setup

import com.daldevio.base.utility.UseCaseEvent
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector

/**
 * Sets the shared flag when the flow ends, so any collector checking it ignores further events.
 */
internal class FreeScheduleSlotCompletion(
    private val completed: Ref.BooleanRef,
) {
    // Marks the free slot lookup as finished once the flow completes, with or without an error.
    suspend fun handleCompletion(
        collector: FlowCollector<UseCaseEvent<GetInitialScheduleSetupDataUseCase.InitialSetupResponse>>,
        error: Throwable?
    ) {
        completed.element = true
    }
}
