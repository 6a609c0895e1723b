package com.daldevio.scheduling.intuitiveschedules.templates

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * The templates screen's view model for the IDE preview: no device, so it stays loading.
 */
class PreviewSchedulesTemplateViewModelImpl : ViewModel(), SchedulesTemplatesViewModel {
    override val uiState: StateFlow<SchedulesTemplatesUiState> = MutableStateFlow(SchedulesTemplatesUiState.Loading)
}
