/*
 * Shows a Compose dialog built from parcelable args and reports the user's choice as a fragment
 * result under the args' request key. newInstance stores the args, and onCreateView reads them
 * back, builds up to three optional buttons and hosts the content in a ComposeView. Each button
 * and cancellation publishes a DialogWithIconResult under one fixed extra key.
 */
package com.daldevio.baseui.dialog

import android.content.DialogInterface
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import unnamed.AppTheme
import androidx.core.os.bundleOf
import com.daldevio.designsystem.utility.ButtonDetails as ButtonConfig
import com.daldevio.baseui.dialog.DialogWithIconResult as ButtonResult
import androidx.compose.ui.platform.ComposeView as ComposeHostView
import androidx.compose.ui.platform.ViewCompositionStrategy as CompositionStrategy
import unnamed.CustomDialogWithIconArgs
import com.daldevio.designsystem.components.CustomDialogWithIconContent
import unnamed.FragmentResultUtils
import com.daldevio.designsystem.utility.IconSizeEnum as IconSize

class CustomDialogWithIcon: DialogFragment() {
    /**
     * Copied from the args in onCreateView. When it is null, button presses and cancel still
     * dismiss the dialog but publish no result.
     */
    private var resultKey: String? = null

    /**
     * The three click handlers each publish their own result value and then dismiss. dismiss()
     * does not route through onCancel, so a button press yields only its own result.
     */
    private fun onFilledButtonClick() {
        resultKey?.let {
            FragmentResultUtils.setResult(this, it, bundleOf(
                "com.daldevio.android.data.result" to ButtonResult.FILLED_BUTTON_PRESSED)
            )
        }
        dismiss()
    }

    private fun onOutlinedButtonClick() {
        resultKey?.let {
            FragmentResultUtils.setResult(this, it, bundleOf(
                "com.daldevio.android.data.result" to ButtonResult.OUTLINED_BUTTON_PRESSED)
            )
        }
        dismiss()
    }

    private fun onUnderlinedButtonClick() {
        resultKey?.let {
            FragmentResultUtils.setResult(this, it, bundleOf(
                "com.daldevio.android.data.result" to ButtonResult.UNDERLINED_BUTTON_PRESSED)
            )
        }
        dismiss()
    }

    /**
     * Cancelling the dialog publishes CANCEL before the default cancel handling runs.
     */
    override fun onCancel(dialog: DialogInterface) {
        resultKey?.let {
            FragmentResultUtils.setResult(this, it, bundleOf(
                "com.daldevio.android.data.result" to ButtonResult.CANCEL)
            )
        }
        super.onCancel(dialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The args are read from the same key that newInstance writes. API 33 and above use the
        // typed getParcelable and older levels cast the value. Either path throws through !! when
        // the value is missing or of the wrong type.
        val args: CustomDialogWithIconArgs = requireArguments().let { args ->
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                args.getParcelable("com.daldevio.android.key.bundle_args", CustomDialogWithIconArgs::class.java)!!
            } else {
                @Suppress("DEPRECATION")
                (args.getParcelable<Parcelable>("com.daldevio.android.key.bundle_args") as? CustomDialogWithIconArgs)!!
            }
        }

        // Assigned here, so the click handlers only have a key once the view has been created.
        resultKey = args.requestKey

        val headlineText = args.title
        val contentText = args.text
        val iconResource = args.iconResource
        // A missing icon size falls back to NORMAL.
        val iconSize = args.iconSize ?: IconSize.NORMAL
        val btnFilledText = args.btnFilledText
        val btnOutlinedText = args.btnOutlinedText
        val btnUnderlinedText = args.btnUnderlinedText

        // The composition is disposed when the view tree's lifecycle owner is destroyed.
        return ComposeHostView(requireContext()).apply {
            setViewCompositionStrategy(
                CompositionStrategy.DisposeOnViewTreeLifecycleDestroyed
            )
            setContent {
                // A button exists only when its text is non-null. For example, args with only
                // btnFilledText give a dialog with just the confirm button.
                val outlinedButtonConfig = if (btnOutlinedText != null) {
                    ButtonConfig(
                        text = btnOutlinedText,
                        action = this@CustomDialogWithIcon::onOutlinedButtonClick
                    )
                } else {
                    null
                }

                val fillButtonConfig = if (btnFilledText != null) {
                    ButtonConfig(
                        text = btnFilledText,
                        action = this@CustomDialogWithIcon::onFilledButtonClick
                    )
                } else {
                    null
                }

                val underlinedButtonConfig = if (btnUnderlinedText != null) {
                    ButtonConfig(
                        text = btnUnderlinedText,
                        action = this@CustomDialogWithIcon::onUnderlinedButtonClick
                    )
                } else {
                    null
                }

                // Filled maps to the confirm slot, underlined to the dismiss slot and outlined to
                // the outlined slot.
                AppTheme.ProvideAppTheme {
                    CustomDialogWithIconContent(
                        title = headlineText,
                        message = contentText,
                        iconRes = iconResource,
                        iconSize = iconSize,
                        outlinedButtonDetails = outlinedButtonConfig,
                        confirmButtonDetails = fillButtonConfig,
                        dismissButtonDetails = underlinedButtonConfig
                    )
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Stretches the dialog window to full width while its height wraps the content. Nothing
        // happens if there is no dialog or window.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    companion object IconDialogFactory {
        /**
         * The args go under the key that onCreateView reads, so they are kept in the fragment's
         * arguments.
         */
        fun newInstance(args: CustomDialogWithIconArgs): CustomDialogWithIcon {
            return CustomDialogWithIcon().apply {
                arguments = bundleOf(
                    "com.daldevio.android.key.bundle_args" to args
                )
            }
        }
    }
}
