/*
 * Describes one survey question, decoded by kotlinx.serialization from keys including
 * question_text and question_id.
 */
package com.daldevio.base.entities

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field has a default, so missing keys decode to empty options, null text and id, and order
 * 0.
 */
@Serializable
data class DynamicExperimentSurveyQuestionEntity(
    val options: List<String> = emptyList(),
    @SerialName("question_text")
    val question: String? = null,
    @SerialName("question_id")
    val questionId: String? = null,
    val order: Int = 0
)
