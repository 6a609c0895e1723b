/*
 * Compose-based confirmation dialog fragment that reports the user's choice through the Fragment
 * Result API. newInstance stores CustomDialogArgs in the arguments. onCreateView reads them back,
 * saves the request key and builds a ComposeView that renders ConfirmDialogContent in the app
 * theme. Confirm posts CONFIRM, dismiss posts REJECT, and both the close button and a system
 * cancel post CANCEL, each under the request key when one exists. onStart widens the window to
 * full width.
 */
package com.daldevio.baseui.dialog

import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.content.DialogInterface
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.setFragmentResult
import com.daldevio.baseui.args.CustomDialogArgs
import com.daldevio.baseui.utility.DialogResult
import unnamed.AppTheme as BaseTheme
import unnamed.ConfirmDialogContent

class CustomDialog : DialogFragment() {

    /**
     * Set in onCreateView. When it is null, no result is posted, but the dialog still closes.
     */
    private var requestKey: String? = null

    companion object {
        fun newInstance(args: CustomDialogArgs) = CustomDialog().apply {
            arguments = bundleOf(
                "com.daldevio.android.key.bundle_args" to args
            )
        }
    }

    /**
     * The close button counts as a cancel, the same as a back press or outside tap handled in
     * onCancel.
     */
    private fun onCloseClick() {
        requestKey?.let { key ->
            val result = bundleOf("com.daldevio.android.data.result" to DialogResult.CANCEL)
            setFragmentResult(key, result)
        }
        dismiss()
    }

    private fun onConfirmClick() {
        requestKey?.let { key ->
            val result = bundleOf(
                "com.daldevio.android.data.result" to DialogResult.CONFIRM
            )
            setFragmentResult(key, result)
        }
        dismiss()
    }

    private fun onDismissClick() {
        requestKey?.let { key ->
            val result = bundleOf("com.daldevio.android.data.result" to DialogResult.REJECT)
            setFragmentResult(key, result)
        }
        dismiss()
    }

    /**
     * Back press or a tap outside cancels the dialog without going through the click handlers, so
     * the CANCEL result is posted here as well.
     */
    override fun onCancel(dialog: DialogInterface) {
        requestKey?.let {
            val result = bundleOf("com.daldevio.android.data.result" to DialogResult.CANCEL)
            setFragmentResult(it, result)
        }
        super.onCancel(dialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // API 33 added the typed getParcelable overload; older versions use the untyped call and a
        // safe cast. The !! throws if the args are missing or of another type.
        val args = requireArguments().let {
            if (Build.VERSION.SDK_INT >= 33) it.getParcelable(
                "com.daldevio.android.key.bundle_args",
                CustomDialogArgs::class.java
            ) else it.getParcelable<Parcelable>("com.daldevio.android.key.bundle_args") as? CustomDialogArgs
        }!!

        requestKey = args.requestKey
        val title: String? = args.title
        val text: String? = args.text
        val btnConfirmText = args.btnConfirmText
        val btnDismissText: String? = args.btnDismissText

        return ComposeView(requireContext()).apply {
            // The composition is disposed when the view tree's lifecycle is destroyed, in step
            // with the fragment's view teardown.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                val btnConfirm = Pair(btnConfirmText, ::onConfirmClick)
                // When btnDismissText is null, btnDismiss is passed as null, so no reject handler
                // is supplied.
                val onDismissClicked = btnDismissText?.let {
                    Pair(it, ::onDismissClick)
                }
                BaseTheme {
                    ConfirmDialogContent(title = title,
                        text = text,
                        btnConfirm = btnConfirm,
                        btnDismiss = onDismissClicked,
                        onCloseClicked = ::onCloseClick
                    )
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // The dialog window exists by onStart, so the layout is set here: full width, with height
        // fitting the content.
        dialog?.window?.setLayout(MATCH_PARENT, WRAP_CONTENT)
    }
}
