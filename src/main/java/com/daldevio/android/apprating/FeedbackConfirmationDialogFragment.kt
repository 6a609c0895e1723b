/*
 * Hosts a Compose confirmation screen inside a DialogFragment. onCreateView clears the window
 * background and returns a ComposeView that renders FeedbackConfirmationDialog under the app
 * theme, with the fragment's dismiss as its close callback. onStart then passes 90 to
 * setDialogWidthPercent once the dialog is running.
 */
package com.daldevio.android.apprating

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.DialogFragment
import unnamed.AppTheme
import unnamed.setDialogWidthPercent
import unnamed.FeedbackConfirmationDialog

class FeedbackConfirmationDialogFragment : DialogFragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // The safe calls make this a no-op when the fragment has no dialog or window yet.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return ComposeView(requireContext()).apply {
            // The composition is disposed when the fragment's view lifecycle is destroyed, not
            // merely when the ComposeView detaches from its window.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                AppTheme.ProvideAppTheme {
                    // Keyed on the fragment, so recompositions reuse the same function reference
                    // and FeedbackConfirmationDialog receives a stable lambda.
                    val onClose: () -> Unit = remember(this@FeedbackConfirmationDialogFragment) {
                        this@FeedbackConfirmationDialogFragment::dismiss
                    }
                    FeedbackConfirmationDialog(onClose = onClose)
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, after super.onStart() has shown the dialog window.
        setDialogWidthPercent(90)
    }

    companion object {
        fun newInstance(): FeedbackConfirmationDialogFragment {
            return FeedbackConfirmationDialogFragment()
        }
    }
}
