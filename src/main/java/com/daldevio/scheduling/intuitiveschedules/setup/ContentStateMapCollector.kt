package com.daldevio.scheduling.intuitiveschedules.setup

import kotlinx.coroutines.flow.FlowCollector

/**
 * Maps each [ScheduleSetupUiState] -> [ScheduleSetupUiState.ContentWithLoading]
 */
internal class ContentStateMapCollector(
    private val collector: FlowCollector<ScheduleSetupUiState.ContentWithLoading>
) : FlowCollector<ScheduleSetupUiState> {

    override suspend fun emit(value: ScheduleSetupUiState) {
        // Unchecked narrowing: any state other than ContentWithLoading throws ClassCastException
        // here and ends collection.
        collector.emit(value as ScheduleSetupUiState.ContentWithLoading)
    }
}
