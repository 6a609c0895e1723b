/*
 * Lists the inputs the survey view model accepts: load a survey by id with names used to build
 * items, record one answer, and submit.
 */
package com.daldevio.devicesetup.experiment.survey

import com.daldevio.devicesetup.entity.DynamicExperimentSurveyData

sealed interface DynamicExperimentSurveyViewAction {
    data class GetInitialData(
        val surveyId: String,
        val diffuserName: String,
        val fragranceName: String
    ) : DynamicExperimentSurveyViewAction

    data class AnswerQuestion(
        val data: DynamicExperimentSurveyData,
        val answer: String
    ) : DynamicExperimentSurveyViewAction
    data object SubmitSurvey : DynamicExperimentSurveyViewAction
}
