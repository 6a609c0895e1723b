package com.daldevio.scheduling.intuitiveschedules.setup

import kotlinx.coroutines.flow.FlowCollector

internal class ContentStateFilterCollector(
    private val collector: FlowCollector<ScheduleSetupUiState.ContentWithLoading>
) : FlowCollector<ScheduleSetupUiState> {

    override suspend fun emit(value: ScheduleSetupUiState) {
        // Any other state is dropped silently, so downstream sees content states only.
        if (value is ScheduleSetupUiState.ContentWithLoading) collector.emit(value)
    }
}
