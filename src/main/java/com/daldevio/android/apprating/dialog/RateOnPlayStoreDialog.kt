/*
 * Asks the user to rate the app in the store. The positive button logs RATE_IN_STORE, opens the
 * store listing for this package and dismisses; the no-thanks button only dismisses, with no event
 * logged. openPlayStore tries a market: URI first and falls back to the web listing when no
 * activity handles it. The view model is resolved against the activity's store with the same
 * arguments AppRatingDialog uses, and this dialog never changes the showing flag.
 */
package com.daldevio.android.apprating.dialog

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.daldevio.base.R
import com.daldevio.base.analytics.AppRatingAction
import com.daldevio.base.analytics.AppRatingUpdated
import com.daldevio.baseui.dialog.BaseDialogDataBindingFragment
import unnamed.AppRatingViewModel
import com.daldevio.android.R.string as RatingStrings
import unnamed.ef6
import unnamed.kc6
import unnamed.nt4
import unnamed.nt6
import unnamed.zg

class RateOnPlayStoreDialog : BaseDialogDataBindingFragment<AppRatingViewModel>() {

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

    override fun provideViewModel(): AppRatingViewModel {
        return viewModel.value as AppRatingViewModel
    }

    companion object RateOnPlayStoreDialogCompanion {
        fun newInstance() = RateOnPlayStoreDialog()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return nt6(requireContext())
            .F(RatingStrings.dialog_rate_us_title)
            .v(RatingStrings.dialog_rate_us_message)
            .setPositiveButton(
                RatingStrings.dialog_rate_us_rate_in_app_store
            ) { dialog: DialogInterface, _: Int ->
                onRateInStoreClicked(dialog,
                    AppRatingAction.RATE_IN_STORE)
            }
            .y(R.string.global_no_thanks) { dialog: DialogInterface, _: Int ->
                onNoThanksClicked(
                    dialog)
            }
            .create()
    }

    private fun onRateInStoreClicked(dialog: DialogInterface, ratingAction: AppRatingAction) {
        // Logging comes first, so the event is recorded even if opening the store throws; in that
        // case dismiss is not reached.
        provideViewModel().analyticsRepository.logEvent(AppRatingUpdated(action = ratingAction))
        openPlayStore()
        dialog.dismiss()
    }

    private fun onNoThanksClicked(dialog: DialogInterface) {
        dialog.dismiss()
    }


    fun openPlayStore() {
        val packageName = requireContext().packageName
        try {
            requireContext()
                .startActivity(
                    Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName"))
                )
        } catch (anfe: ActivityNotFoundException) {
            requireContext().startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
                )
            )
        }
    }
}
