/*
 * Passes only content states on to the downstream collector; any other UI state is dropped, and
 * collection carries on past it.
 */
package com.daldevio.scheduling.intuitiveschedules.setup

import kotlinx.coroutines.flow.FlowCollector

internal class ContentStateFilterCollector(
    private val collector: FlowCollector<ScheduleSetupUiState.ContentState>
) : FlowCollector<ScheduleSetupUiState> {

    override suspend fun emit(value: ScheduleSetupUiState) {
        if (value is ScheduleSetupUiState.ContentState) collector.emit(value)
    }
}
