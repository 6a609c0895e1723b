/*
 * Shows a title and a message in a dialog with a single dismiss control. newInstance stores both
 * strings as arguments, and onCreateView reads them back when it builds the view.
 */
package com.daldevio.android.settings.referfriend.old

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import unnamed.DialogErrorBinding
import unnamed.ox0

internal class ErrorDialog : DialogFragment() {

    companion object {

        private const val EXTRA_TITLE = "com.daldevio.android.extra.title"
        private const val EXTRA_MESSAGE = "com.daldevio.android.extra.message"

        fun newInstance(title: String, message: String): ErrorDialog {
            val fragment = ErrorDialog()
            val args = ox0.a(
                EXTRA_TITLE to title,
                EXTRA_MESSAGE to message,
            )
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Either value is null if the dialog was made without newInstance; the text views then
        // show nothing.
        val title = arguments?.getString(EXTRA_TITLE)
        val message = arguments?.getString(EXTRA_MESSAGE)

        val layoutBinding: DialogErrorBinding = DialogErrorBinding.inflate(requireActivity().layoutInflater)
        layoutBinding.dismiss.setOnClickListener { dismiss() }
        layoutBinding.title.text = title
        layoutBinding.message.text = message
        // The window background is made transparent so only the inflated layout is drawn; when
        // there is no dialog, as when the fragment is embedded, the call is skipped.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        return layoutBinding.root
    }
}
