/*
 * Hosts a SurveyMonkey feedback fragment built from a survey hash and custom variables in the
 * launching intent, and reports the outcome through the activity result. Callers build the intent
 * with newIntent, and onCreate passes its extras to the view model, which supplies the fragment's
 * arguments. A successful respondent fetch returns RESULT_OK. A fetch failure, once the user
 * acknowledges the dialog, and the discard action both return RESULT_CANCELED.
 */
package com.daldevio.survey

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.activity.viewModels
import com.daldevio.base.R
import com.daldevio.baseui.activity.BaseActivity
import com.surveymonkey.surveymonkeyandroidsdk.SMFeedbackFragmentListener
import com.surveymonkey.surveymonkeyandroidsdk.SurveyMonkey
import com.surveymonkey.surveymonkeyandroidsdk.utils.SMError
import org.json.JSONObject
import unnamed.ActivitySurveyBinding
import androidx.appcompat.app.AlertDialog
import androidx.databinding.DataBindingUtil as ContentBinder
import com.daldevio.survey.entity.SurveyCustomVariable as CustomVariable
import unnamed.IndicatorType
import unnamed.SurveyViewModel

class SurveyActivity : BaseActivity(), SMFeedbackFragmentListener {

    private lateinit var binding: ActivitySurveyBinding

    private val viewModel by viewModels<SurveyViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ContentBinder.setContentView(this, com.daldevio.survey.R.layout.activity_survey)
        setupActionBar(
            indicatorType = IndicatorType.INDICATOR_DISCARD,
            toolbarOverride = binding.appBar.toolbar
        )
        // This must run before the fragment is built, because the fragment's arguments are read
        // from the view model just below.
        viewModel.setExtras(intent.extras)
        // The fragment is built only on first creation; after recreation the framework restores
        // the one already added.
        if (savedInstanceState == null) {
            // The !! makes a null instance from the SDK throw here instead of passing null on.
            val surveyFragment = SurveyMonkey.newSMFeedbackFragmentInstance(
                viewModel.surveyHash,
                viewModel.customVariables
            )!!
            replaceFragment(surveyFragment, false)
        }
    }

    /**
     * The dialog cannot be cancelled, so its button is the only way out, and it leaves with a
     * cancelled result.
     */
    override fun onFetchRespondentFailure(error: SMError) {
        AlertDialog.Builder(this)
            .setTitle(R.string.global_uh_oh)
            .setMessage(R.string.error_something_went_wrong)
            .setCancelable(false)
            .setPositiveButton(R.string.global_okay) { di, _ -> cancelAndDismiss(di) }
            .show()
    }

    override fun onFetchRespondentSuccess(respondent: JSONObject) {
        setResult(Activity.RESULT_OK)
        finish()
    }

    /**
     * setResult is called before finish so that the caller actually receives RESULT_CANCELED.
     */
    private fun cancelAndDismiss(dialogInterface: DialogInterface) {
        setResult(Activity.RESULT_CANCELED)
        finish()
        dialogInterface.dismiss()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The home button, shown as a discard indicator, leaves the survey unfinished and
            // reports cancellation.
            android.R.id.home -> {
                setResult(Activity.RESULT_CANCELED)
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    companion object {
        /**
         * These are the keys written by newIntent.
         */
        const val EXTRA_SURVEY_HASH = "com.daldevio.android.extra.survey_hash"
        const val EXTRA_CUSTOM_VARIABLES = "com.daldevio.android.extra.custom_variables"

        /**
         * The list is stored as an array extra, and a null list stores a null extra.
         */
        fun newIntent(
            context: Context,
            surveyHash: String,
            customVariables: List<CustomVariable?>?
        ): Intent = Intent(context, SurveyActivity::class.java).apply {
            putExtra(EXTRA_SURVEY_HASH, surveyHash)
            putExtra(
                EXTRA_CUSTOM_VARIABLES,
                customVariables
                    ?.toTypedArray()
            )
        }
    }
}
