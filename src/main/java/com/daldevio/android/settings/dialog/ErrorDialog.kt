/*
 * Shows a dismissible error dialog with a title and a message. newInstance stores both strings in
 * the fragment's arguments, and onCreateView reads them back to fill an inflated layout whose
 * button closes the dialog.
 */
package com.daldevio.android.settings.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import unnamed.DialogErrorBinding

class ErrorDialog : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Both reads are null-safe, so missing arguments leave the text views empty instead of
        // crashing.
        val title = arguments?.getString(EXTRA_TITLE)
        val message = arguments?.getString(EXTRA_MESSAGE)

        val binding = DialogErrorBinding.inflate(requireActivity().layoutInflater)
        binding.dismissButton.setOnClickListener { onCloseClicked(it) }
        binding.titleText.text = title
        binding.messageText.text = message

        // Making the window background transparent means only the inflated layout's own drawing
        // shows, without the default dialog frame.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return binding.root
    }

    private fun onCloseClicked(view: View) {
        dismiss()
    }

    companion object {
        /**
         * These keys are private, so newInstance is the only code here that can set the arguments.
         */
        private const val EXTRA_TITLE = "com.daldevio.android.extra.title"
        private const val EXTRA_MESSAGE = "com.daldevio.android.extra.message"

        fun newInstance(title: String, message: String) = ErrorDialog().apply {
            arguments = bundleOf(
                EXTRA_TITLE to title,
                EXTRA_MESSAGE to message,
            )
        }
    }
}
