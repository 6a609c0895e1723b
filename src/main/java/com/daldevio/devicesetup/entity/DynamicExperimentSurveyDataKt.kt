/*
 * Turns each question of a survey entity into display data, putting the given diffuser and
 * fragrance names in place of placeholder tokens read from string resources.
 */
package com.daldevio.devicesetup.entity

import com.daldevio.base.entities.DynamicExperimentSurveyEntity
import com.daldevio.base.utility.ResourceProvider
import com.daldevio.base.R

fun DynamicExperimentSurveyEntity.toDynamicExperimentSurveyData(
    diffuserName: String,
    fragranceName: String,
    resourceProvider: ResourceProvider,
): List<DynamicExperimentSurveyData> {
    // Replacements ignore case and run in order, so a fragrance token inside diffuserName is also
    // replaced; a null question becomes empty, and answer stays null.
    return this.questions.map {
        DynamicExperimentSurveyData(
            question =
                it.question.orEmpty().replace(
                    oldValue = resourceProvider.getString(R.string.dynamic_experiment_survey_diffuser_name_placeholder),
                    newValue = diffuserName,
                    ignoreCase = true
                )
                    .replace(
                        oldValue = resourceProvider.getString(R.string.dynamic_experiment_survey_fragrance_name_placeholder),
                        newValue = fragranceName,
                        ignoreCase = true
                    ),
            options = it.options
        )
    }
}
