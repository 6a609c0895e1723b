package com.daldevio.scheduling.intuitiveschedules.setup

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Maps each [ScheduleSetupUiState] -> [ScheduleSetupUiState.ContentState]
 */
private class ContentStateMapFlow(
    private val source: Flow<ScheduleSetupUiState>
) : Flow<ScheduleSetupUiState.ContentState> {

    /**
     * Source must emit only ContentState; any other state makes this collect throw instead
     * of skipping it.
     */
    override suspend fun collect(collector: FlowCollector<ScheduleSetupUiState.ContentState>) {
        source.collect(ContentStateMapCollector(collector))
    }
}
