/*
 * Starts SurveyActivity from its own newIntent under Robolectric and checks that the hash and
 * custom variables reach the SurveyViewModel, then that a successful respondent fetch finishes the
 * activity with RESULT_OK.
 */
package com.daldevio.survey

import android.app.Activity
import android.app.Application
import androidx.lifecycle.ViewModelProvider
import com.daldevio.survey.entity.SurveyCustomVariable
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import unnamed.SurveyViewModel

/** The survey screen shows the survey fragment for the hash and variables it was opened with, and reports OK once the answers are in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SurveyActivityTest {

    @Test
    fun showsSurveyAndReturnsOkWhenAnswered() {
        val context = RuntimeEnvironment.getApplication()
        val intent = SurveyActivity.newIntent(context, "HASH1", listOf(SurveyCustomVariable("email", "a@b.c")))
        // setup() takes the activity through create, start and resume, so a fragment added while
        // starting is in place before the container is checked.
        val activity = Robolectric.buildActivity(SurveyActivity::class.java, intent).setup().get()

        assertNotNull(activity.supportFragmentManager.findFragmentById(R.id.container_fragment))
        // The activity's own ViewModelProvider returns the instance already stored for the
        // activity if one was created, so the assertions below see what the intent carried.
        val viewModel = ViewModelProvider(activity)[SurveyViewModel::class.java]
        assertEquals("HASH1", viewModel.surveyHash)
        // The variables arrive as JSON: the list of SurveyCustomVariable pairs is read back by
        // key.
        assertEquals("a@b.c", viewModel.customVariables!!.getString("email"))

        // Called directly, as the survey's success callback would be; an empty JSON object is all
        // this finish path needs.
        activity.onFetchRespondentSuccess(JSONObject())
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    }
}
