/*
 * Serializable survey of question entities whose title is read from the survey_title key and is
 * null when missing.
 */
package com.daldevio.base.entities

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DynamicExperimentSurveyEntity(
    val questions: List<DynamicExperimentSurveyQuestionEntity>,
    @SerialName("survey_title")
    val surveyTitle: String? = null,
)
