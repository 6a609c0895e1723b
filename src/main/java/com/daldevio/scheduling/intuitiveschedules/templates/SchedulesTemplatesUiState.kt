/*
 * States a schedule templates screen can show: loading, a list of templates, or an error carrying
 * no detail.
 */
package com.daldevio.scheduling.intuitiveschedules.templates

import com.daldevio.datasources.entity.ScheduleTemplate

sealed interface SchedulesTemplatesUiState {
    data object Loading : SchedulesTemplatesUiState
    data class Content(val templates: List<ScheduleTemplate>) : SchedulesTemplatesUiState
    data object Error : SchedulesTemplatesUiState
}
