/*
 * Shows a SurveyMonkey feedback fragment and reports the outcome to the caller as an activity
 * result. Callers build the launch intent with SurveyActivityIntentFactory. onCreate passes the
 * intent extras to the view model, whose surveyHash and customVariables are used to build the
 * fragment. The fragment reports back through the SMFeedbackFragmentListener callbacks. A fetched
 * respondent finishes with RESULT_OK, a failure shows a dialog whose button finishes with
 * RESULT_CANCELED, and the toolbar's home button also cancels.
 */
package com.daldevio.survey.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.activity.viewModels
import androidx.databinding.DataBindingUtil
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.daldevio.base.R
import com.daldevio.baseui.activity.BaseActivity
import com.daldevio.survey.entity.SurveyCustomVariable
import com.surveymonkey.surveymonkeyandroidsdk.SMFeedbackFragmentListener
import com.surveymonkey.surveymonkeyandroidsdk.SurveyMonkey
import com.surveymonkey.surveymonkeyandroidsdk.utils.SMError
import org.json.JSONObject
import unnamed.ActivitySurveyBinding
import unnamed.SurveyViewModel
import unnamed.ToolbarIndicator

class SurveyActivity : BaseActivity(), SMFeedbackFragmentListener {
    lateinit var binding: ActivitySurveyBinding
    val viewModel by viewModels<SurveyViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = DataBindingUtil.setContentView(this, com.daldevio.survey.R.layout.activity_survey)
        setupToolbar(ToolbarIndicator.INDICATOR_DISCARD, binding.toolbarLayout.toolbar)

        // Must run before the fragment is built, because the fragment reads surveyHash and
        // customVariables from the view model.
        viewModel.handleArguments(intent.extras)

        // On recreation savedInstanceState is non-null, so no second survey fragment is built.
        if (savedInstanceState == null) {
            val smFeedbackFragment =
                SurveyMonkey.newSMFeedbackFragmentInstance(viewModel.surveyHash, viewModel.customVariables)!!
            showFragment(smFeedbackFragment, false)
        }
    }

    override fun onFetchRespondentSuccess(json: JSONObject) {
        setResult(Activity.RESULT_OK)
        finish()
    }

    /**
     * The dialog cannot be cancelled, so the button is the only way out, and the caller always
     * gets RESULT_CANCELED on failure.
     */
    override fun onFetchRespondentFailure(error: SMError) {
        MaterialAlertDialogBuilder(this)
            .setTitle(R.string.global_uh_oh)
            .setMessage(R.string.error_something_went_wrong)
            .setCancelable(false)
            .setPositiveButton(R.string.global_okay) { dialog, _ ->
                setResult(Activity.RESULT_CANCELED)
                finish()
                dialog.dismiss()
            }
            .show()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // Leaving through the discard indicator counts as a cancelled survey.
            android.R.id.home -> {
                setResult(Activity.RESULT_CANCELED)
                finish()
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    companion
    object SurveyActivityIntentFactory {
        fun createIntent(context: Context, surveyHash: String, customVariables: List<SurveyCustomVariable>?): Intent {
            return Intent(context, SurveyActivity::class.java).apply {
                putExtra(EXTRA_SURVEY_HASH, surveyHash)
                // A null list is stored as a null extra, not as an empty array.
                putExtra(EXTRA_CUSTOM_VARIABLES, customVariables?.toTypedArray())
            }
        }

        /**
         * These keys pair the extras written by createIntent with whatever reads them from the
         * intent.
         */
        const val EXTRA_SURVEY_HASH = "com.daldevio.android.extra.survey_hash"
        const val EXTRA_CUSTOM_VARIABLES = "com.daldevio.android.extra.custom_variables"
    }
}
