/*
 * Contract for a view model that publishes the templates screen state as a StateFlow, which always
 * holds a current value.
 */
package com.daldevio.scheduling.intuitiveschedules.templates

import kotlinx.coroutines.flow.StateFlow

interface SchedulesTemplatesViewModel {
    val uiState: StateFlow<SchedulesTemplatesUiState>
}
