/*
 * Shows a non-cancelable Compose dialog after the room list fails to load, offering a retry and a
 * second choice. newInstance stores a RoomListFailureArgs in the arguments. onCreateView reads it,
 * keeps its request key, and picks the message and negative label from its onboarding flag. Each
 * button posts CONFIRM or REJECT under "com.daldevio.android.data.result" to that request key and
 * then dismisses. onStart sizes the window to full width.
 */
package com.daldevio.devicesetup.dialog

import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.res.stringResource
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.setFragmentResult
import unnamed.ButtonConfig
import unnamed.DialogResult
import unnamed.FontWeightDefaults
import com.daldevio.base.R.string as OnboardingStringRes
import unnamed.ProvidePuraTheme
import unnamed.PuraDialog
import unnamed.RoomListFailureArgs

internal class RoomListLoadingFailureDialog : DialogFragment() {

    /**
     * Stays null until onCreateView runs. While it is null, button clicks still dismiss the dialog
     * but post no result.
     */
    private var requestKey: String? = null

    private fun onConfirmClick() {
        requestKey?.apply {
            // The caller's listener must read this same key to obtain the DialogResult.
            setFragmentResult(this, bundleOf("com.daldevio.android.data.result" to DialogResult.CONFIRM))
        }
        dismiss()
    }

    private fun onDismissClick() {
        requestKey?.apply {
            setFragmentResult(this, bundleOf("com.daldevio.android.data.result" to DialogResult.REJECT))
        }
        dismiss()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // Together with the empty onDismissRequest, this makes back presses and outside taps do
        // nothing, so only the two buttons close the dialog.
        isCancelable = false
        val bundle = requireArguments()
        // getParcelable(String, Class) is only available from API 33
        val parameters = (if (Build.VERSION.SDK_INT >= 33) {
            bundle.getParcelable("com.daldevio.android.key.bundle_args", RoomListFailureArgs::class.java)
        } else {
            bundle.getParcelable<Parcelable>("com.daldevio.android.key.bundle_args") as? RoomListFailureArgs
        })!!
        requestKey = parameters.requestKey
        return ComposeView(requireContext()).apply {
            // Disposes the composition when the view tree's lifecycle is destroyed, matching the
            // lifetime of the fragment's view.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                ProvidePuraTheme {
                    val title = stringResource(id = com.daldevio.base.R.string.global_oh_no)
                    val tryAgainText = stringResource(id = com.daldevio.base.R.string.global_try_again)
                    val message: String
                    val negativeButtonText: String
                    // Onboarding failures use the leave-onboarding texts; other flows get the
                    // unknown-error message and a go-back label. The title and positive label are
                    // the same in both cases.
                    if (parameters.isOnboarding) {
                        message = stringResource(id = OnboardingStringRes.dialog_leave_onboarding_retry)
                        negativeButtonText = stringResource(id = OnboardingStringRes.dialog_leave_onboarding_leave)
                    } else {
                        message = stringResource(id = com.daldevio.base.R.string.rest_error_unknown)
                        negativeButtonText = stringResource(id = com.daldevio.base.R.string.global_go_back)
                    }

                    PuraDialog(
                        title = title,
                        message = message,
                        positiveButton = ButtonConfig(
                            label = tryAgainText,
                            action = this@RoomListLoadingFailureDialog::onConfirmClick
                        ),
                        negativeButton = ButtonConfig(
                            label = negativeButtonText,
                            action = this@RoomListLoadingFailureDialog::onDismissClick
                        ),
                        onDismissRequest = {},
                        popUpFont = FontWeightDefaults.defaultWeight()
                    )
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Called after super.onStart, when the dialog's window exists. It sets full width with a
        // height that wraps the content.
        dialog?.window?.setLayout(
            /* width = */ ViewGroup.LayoutParams.MATCH_PARENT,
            /* height = */ ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }

    companion object {

        fun newInstance(
            args: RoomListFailureArgs
        ) = RoomListLoadingFailureDialog().apply {
            arguments = bundleOf("com.daldevio.android.key.bundle_args" to args)
        }
    }
}
