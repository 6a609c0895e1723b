/*
 * Holds a survey question, its answer options and an optional answer.
 */
package com.daldevio.devicesetup.entity

data class DynamicExperimentSurveyData(
    val question: String,
    val options: List<String>,
    val answer: String? = null
)
