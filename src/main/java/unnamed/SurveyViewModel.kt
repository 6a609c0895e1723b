package unnamed

import android.os.Bundle
import androidx.lifecycle.ViewModel
import com.daldevio.survey.SurveyActivity
import com.daldevio.survey.entity.SurveyCustomVariable
import org.json.JSONObject

/**
 * Holds the survey SurveyActivity shows: the hash and the custom variables from its extras, the
 * variables as the key/value JSON object the survey SDK takes.
 */
class SurveyViewModel : ViewModel() {

    var surveyHash: String? = null
        private set

    var customVariables: JSONObject? = null
        private set

    fun setExtras(extras: Bundle?) {
        surveyHash = extras?.getString(SurveyActivity.EXTRA_SURVEY_HASH)
        // newIntent stores the list as an array; a missing array leaves no custom variables.
        @Suppress("DEPRECATION")
        customVariables = extras?.getParcelableArray(SurveyActivity.EXTRA_CUSTOM_VARIABLES)?.let { variables ->
            JSONObject().apply {
                variables.filterIsInstance<SurveyCustomVariable>().forEach { put(it.key, it.value) }
            }
        }
    }
}
