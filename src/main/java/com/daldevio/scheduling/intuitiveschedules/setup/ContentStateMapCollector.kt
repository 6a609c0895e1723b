package com.daldevio.scheduling.intuitiveschedules.setup

import kotlinx.coroutines.flow.FlowCollector

/**
 * Maps each [ScheduleSetupUiState] -> [ScheduleSetupUiState.ContentState]
 */
internal class ContentStateMapCollector(
    private val collector: FlowCollector<ScheduleSetupUiState.ContentState>
) : FlowCollector<ScheduleSetupUiState> {

    override suspend fun emit(value: ScheduleSetupUiState) {
        // Unchecked narrowing: any state other than ContentState throws ClassCastException
        // here and ends collection.
        collector.emit(value as ScheduleSetupUiState.ContentState)
    }
}
