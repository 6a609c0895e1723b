/*
 * Shows an in-app rating prompt from a data-binding layout inside an AlertDialog, logs an
 * analytics event for each user choice and passes that choice to the activity-scoped
 * AppRatingViewModel. onCreate logs the screen event. onCreateDialog then inflates the binding,
 * gives it the view model and this listener, and sends rating bar changes to onRatingChanged. Each
 * button handler logs AppRatingUpdated, sets actionTaken, calls a view model method and dismisses.
 * onDismiss reads actionTaken to decide whether to log DISMISS and call resetConditions, and it
 * always clears appRatingDialogShown.
 */
package com.daldevio.android.apprating

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import com.daldevio.base.analytics.AppRatingAction
import com.daldevio.base.analytics.AppRatingScreenEvent
import com.daldevio.base.analytics.AppRatingUpdated
import com.daldevio.baseui.dialog.BaseDialogDataBindingFragment
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import androidx.appcompat.app.AlertDialog
import unnamed.AppRatingClickListener
import unnamed.AppRatingDialogBinding

class AppRatingDialog : BaseDialogDataBindingFragment<AppRatingViewModel>(),
    AppRatingClickListener {

    /**
     * The view model is scoped to the activity through Koin, so it outlives this dialog and is
     * shared with other fragments of the same activity.
     */
    override val viewModel by activityViewModel<AppRatingViewModel>()
    /**
     * Assigned in onCreateDialog. setupRatingListener and onSubmitClicked read it, so they must
     * only run after that.
     */
    lateinit var binding: AppRatingDialogBinding

    // Set once the user picks an explicit action, so dismissing does not count as one
    var actionTaken = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Logged in onCreate, so a fragment recreated after a configuration change logs the screen
        // event again.
        viewModel.logScreenEvent(AppRatingScreenEvent())
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Inflated without a parent because the root view is handed to the AlertDialog builder
        // below, not attached here.
        binding = AppRatingDialogBinding.inflate(requireActivity().layoutInflater)
        binding.setViewModel(viewModel)
        binding.setListener(this)
        setupRatingListener()
        return AlertDialog.Builder(requireContext()).setView(binding.root).create()
    }

    override fun onDismiss(dialog: DialogInterface) {
        // Back press or an outside touch leaves actionTaken false, so those exits are logged as
        // DISMISS and reset the conditions.
        if (actionTaken.not()) {
            viewModel.analyticsRepository.logEvent(AppRatingUpdated(AppRatingAction.DISMISS))
            viewModel.resetConditions()
        }
        viewModel.appRatingDialogShown = false // always reset app rating status on dismiss
        super.onDismiss(dialog)
    }

    fun setupRatingListener() {
        binding.ratingBar.setOnRatingBarChangeListener { _, rating, _ ->
            viewModel.onRatingChanged(rating)
        }
    }

    override fun onSubmitClicked() {
        // Reads the bar's value at the moment of submit, separate from the values already sent
        // through onRatingChanged.
        val rating = binding.ratingBar.rating
        viewModel.analyticsRepository.logEvent(AppRatingUpdated(AppRatingAction.SUBMIT, rating))
        // Set before dismiss() so that onDismiss skips the DISMISS logging and the reset.
        actionTaken = true
        viewModel.onRatingReceived(rating)
        dismiss()
    }

    override fun onNotNowClicked() {
        viewModel.analyticsRepository.logEvent(AppRatingUpdated(AppRatingAction.NOT_NOW))
        actionTaken = true
        viewModel.resetConditions()
        dismiss()
    }

    override fun onNeverClicked() {
        viewModel.analyticsRepository.logEvent(AppRatingUpdated(AppRatingAction.NEVER))
        actionTaken = true
        viewModel.disableAppRating()
        dismiss()
    }

    companion object {
        fun newInstance(): AppRatingDialog {
            return AppRatingDialog()
        }
    }
}
