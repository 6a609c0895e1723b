/*
 * Asks the user to rate the app in the store, using a plain AlertDialog built from string
 * resources. The positive button logs RATE_IN_STORE, opens the store listing through openPlayStore
 * and then dismisses. The negative button only dismisses and logs nothing. The activity-scoped
 * view model is used here only for its analytics repository.
 */
package com.daldevio.android.apprating

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.app.Dialog
import com.daldevio.base.R
import com.daldevio.base.analytics.AppRatingAction
import com.daldevio.base.analytics.AppRatingUpdated
import com.daldevio.baseui.dialog.BaseDialogDataBindingFragment
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import androidx.appcompat.app.AlertDialog

class RateOnPlayStoreDialog : BaseDialogDataBindingFragment<AppRatingViewModel>() {
    /**
     * Activity-scoped, so this dialog shares the same AppRatingViewModel instance as AppRatingDialog.
     */
    override val viewModel by activityViewModel<AppRatingViewModel>()

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // No custom layout or binding is used; the title, message and both button labels come from
        // resources.
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.dialog_rate_us_title)
            .setMessage(R.string.dialog_rate_us_message)
            .setPositiveButton(R.string.dialog_rate_us_rate_in_app_store) { di, i ->
                viewModel.analyticsRepository.logEvent(AppRatingUpdated(AppRatingAction.RATE_IN_STORE))
                // Called before dismiss while the fragment is still attached, because
                // openPlayStore uses requireContext(), which throws once the fragment is detached.
                openPlayStore()
                di.dismiss()
            }
            .setNegativeButton(R.string.global_no_thanks) { di, i ->
                di.dismiss()
            }
            .create()
    }


    // Falls back to the web store page when no market app can handle the link
    fun openPlayStore() {
        // Uses the running app's own package name, so each installed build links to the listing
        // for that id.
        val appPackageName: String = requireContext().getPackageName()
        try {
            requireContext().startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=$appPackageName")
                )
            )
        } catch (anfe: ActivityNotFoundException) {
            // Same id, placed on the https store page, which any app that handles web links can
            // open.
            requireContext().startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")
                )
            )
        }
    }


    companion object {
        fun newInstance(): RateOnPlayStoreDialog {
            return RateOnPlayStoreDialog()
        }
    }
}
