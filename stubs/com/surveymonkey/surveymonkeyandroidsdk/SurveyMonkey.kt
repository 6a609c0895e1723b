// Stand-in for the SurveyMonkey Android SDK: the feedback fragment is empty (no survey is fetched) and reports nothing.
package com.surveymonkey.surveymonkeyandroidsdk

import androidx.fragment.app.Fragment
import com.surveymonkey.surveymonkeyandroidsdk.utils.SMError
import org.json.JSONObject

interface SMFeedbackFragmentListener {
    fun onFetchRespondentSuccess(respondent: JSONObject)
    fun onFetchRespondentFailure(error: SMError)
}

object SurveyMonkey {
    @JvmStatic
    fun newSMFeedbackFragmentInstance(surveyHash: String?, customVariables: JSONObject?): Fragment? = Fragment()
}
