/*
 * Turns a UI state flow into a flow of content states only, by wrapping each downstream collector
 * in the filtering collector.
 */
package com.daldevio.scheduling.intuitiveschedules.setup

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

private class ContentStateFilterFlow(
    private val source: Flow<ScheduleSetupUiState>
) : Flow<ScheduleSetupUiState.ContentState> {

    override suspend fun collect(collector: FlowCollector<ScheduleSetupUiState.ContentState>) {
        // Every collect call collects the source again through a new wrapper.
        source.collect(ContentStateFilterCollector(collector))
    }
}
