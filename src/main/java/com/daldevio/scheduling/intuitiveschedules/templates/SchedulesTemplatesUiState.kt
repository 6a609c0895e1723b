package com.daldevio.scheduling.intuitiveschedules.templates

/**
 * Sealed, so a when over the state covers Loading, Content and Error exhaustively.
 */
sealed interface SchedulesTemplatesUiState {
    data object Loading : SchedulesTemplatesUiState
    data class Content(val templates: List<*>) : SchedulesTemplatesUiState
    data object Error : SchedulesTemplatesUiState
}
