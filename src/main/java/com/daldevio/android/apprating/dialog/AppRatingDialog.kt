/*
 * Shows the in-app rating prompt: a data-bound layout with a rating bar and three buttons whose
 * callbacks arrive through AppRatingListener. Never, Not now and Submit each log an
 * AppRatingUpdated event with their action, set actionTaken, call the matching view model method
 * and dismiss. onDismiss then logs DISMISS and calls remindLater only when no button was used. It
 * always clears the view model's showing flag.
 */
package com.daldevio.android.apprating.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.widget.RatingBar
import com.daldevio.base.analytics.AppRatingAction
import com.daldevio.base.analytics.AppRatingScreenEvent
import com.daldevio.base.analytics.AppRatingUpdated
import com.daldevio.baseui.dialog.BaseDialogDataBindingFragment
import unnamed.AppRatingListener
import unnamed.AppRatingViewModel
import unnamed.DialogAppRatingBinding
import unnamed.ef6
import unnamed.kc6
import unnamed.nt4
import unnamed.nt6
import unnamed.zg

class AppRatingDialog : BaseDialogDataBindingFragment<AppRatingViewModel>(),
    AppRatingListener {

    companion object AppRatingDialogCompanion {
        fun newInstance() = AppRatingDialog()
    }

    // View model shared with the hosting activity
    private val viewModel = kc6.b(ef6.NONE) {
        nt4.b(
            AppRatingViewModel::class,
            requireActivity().viewModelStore,
            null,
            defaultViewModelCreationExtras,
            null,
            zg.a(this),
            null,
        )
    }
    private lateinit var binding: DialogAppRatingBinding
    /**
     * Set before each dismiss so that onDismiss skips the DISMISS branch. As a plain field, it
     * starts as false again in a recreated dialog.
     */
    private var actionTaken = false

    private fun onRatingChanged(
        ratingBar: RatingBar?,
        rating: Float,
        fromUser: Boolean,
    ) {
        // Every change is forwarded, whether or not fromUser is true.
        provideViewModel().updateRating(rating)
    }

    override fun onNeverClick() {
        provideViewModel()
            .analyticsRepository
            .logEvent(AppRatingUpdated(action = AppRatingAction.NEVER))
        actionTaken = true
        provideViewModel().neverAskAgain()
        dismiss()
    }

    override fun provideViewModel(): AppRatingViewModel = viewModel.value as AppRatingViewModel

    /**
     * Reads binding, so it must run after onCreateDialog has inflated it; onCreateDialog calls it
     * right after setting the listener.
     */
    fun setupRatingBar() {
        binding.ratingBar.onRatingBarChangeListener =
            RatingBar.OnRatingBarChangeListener {
                ratingBar: RatingBar?, rating: Float, fromUser: Boolean ->
                onRatingChanged(
                    ratingBar,
                    rating,
                    fromUser,
                )
            }
    }

    override fun onNotNowClick() {
        provideViewModel()
            .analyticsRepository
            .logEvent(AppRatingUpdated(action = AppRatingAction.NOT_NOW))
        actionTaken = true
        provideViewModel().remindLater()
        dismiss()
    }

    override fun onSubmitClick() {
        // The rating is read at click time, and the same value is both logged and submitted; for
        // example, a bar set to four stars gives 4.0 in both places.
        val rating =
            binding
                .ratingBar
                .rating
        provideViewModel()
            .analyticsRepository
            .logEvent(AppRatingUpdated(action = AppRatingAction.SUBMIT, rating = rating))
        actionTaken = true
        provideViewModel().submitRating(rating)
        dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs each time the fragment is created, so a recreated dialog logs the screen event
        // again.
        provideViewModel().logScreenEvent(AppRatingScreenEvent())
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // binding is assigned here, before setupRatingBar or onSubmitClick can read it; touching
        // it earlier throws UninitializedPropertyAccessException.
        binding = DialogAppRatingBinding.inflate(requireActivity().layoutInflater)
        binding.setViewModel(provideViewModel())
        binding.setListener(this)
        setupRatingBar()
        return nt6(requireContext()).setView(
                binding.root,
            ).create()
    }

    override fun onDismiss(dialog: DialogInterface) {
        if (!actionTaken) {
            provideViewModel()
                .analyticsRepository
                .logEvent(AppRatingUpdated(action = AppRatingAction.DISMISS))
            provideViewModel().remindLater()
        }
        // Cleared on every dismissal, including after a button, before super.onDismiss runs.
        provideViewModel().setShowing(false)
        super.onDismiss(dialog)
    }
}
