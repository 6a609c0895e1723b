/*
 * Dialog fragment that shows one message in a custom layout inside a Material alert dialog, with a
 * button that dismisses it.
 */
package com.daldevio.baseui.dialog

import android.app.Dialog
import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import unnamed.DialogConfirmationBinding

class ConfirmationDialog : DialogFragment() {

    companion object {
        /**
         * The message is kept in the fragment arguments, so it survives recreation of the
         * fragment.
         */
        fun newInstance(message: String) = ConfirmationDialog().apply {
            arguments = bundleOf(
                "com.daldevio.android.extra.message" to message
            )
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // This is null when the instance was not built through newInstance; the text view then
        // receives null.
        val message = arguments?.getString("com.daldevio.android.extra.message")

        val dialogView =
            DialogConfirmationBinding.inflate(requireActivity().layoutInflater).apply {

                dismissButton.setOnClickListener {
                    dismiss()
                }

                messageText.text = message
            }

        return MaterialAlertDialogBuilder(requireContext()).setView(dialogView.root).create()
    }
}
