package com.daldevio.scheduling.intuitiveschedules.setup

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Maps each [ScheduleSetupUiState] -> [ScheduleSetupUiState.ContentWithLoading]
 */
private class ContentStateMapFlow(
    private val source: Flow<ScheduleSetupUiState>
) : Flow<ScheduleSetupUiState.ContentWithLoading> {

    /**
     * Source must emit only ContentWithLoading; any other state makes this collect throw instead
     * of skipping it.
     */
    override suspend fun collect(collector: FlowCollector<ScheduleSetupUiState.ContentWithLoading>) {
        source.collect(ContentStateMapCollector(collector))
    }
}
