/*
 * Models the survey screen as loading, failed, or showing a titled list of question items with
 * their answers and a submitted flag.
 */
package com.daldevio.devicesetup.experiment.survey

import com.daldevio.devicesetup.entity.DynamicExperimentSurveyData

sealed interface DynamicExperimentSurveyUIState {
    data object Loading : DynamicExperimentSurveyUIState
    data object Error : DynamicExperimentSurveyUIState
    data class Content(
        val surveyTitle: String,
        val items: List<DynamicExperimentSurveyData>,
        val surveySubmitted: Boolean = false
    ) : DynamicExperimentSurveyUIState
}
