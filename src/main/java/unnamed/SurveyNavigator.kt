/*
 * Lets a screen open a survey by its hash, with an optional request code and custom variables.
 */
package unnamed

import com.daldevio.survey.entity.SurveyCustomVariable

/**
 * Opens a survey screen.
 */
interface SurveyNavigator : ScreenNavigator {
    fun openSurvey(surveyHash: String, requestCode: Int?, customVariables: List<SurveyCustomVariable?>?)
}
