/*
 * Shows a title and message taken from the arguments, with a try-again button. Pressing the button
 * publishes an empty fragment result under RESULT_KEY_TRY_AGAIN and then dismisses the dialog. Any
 * listener registered with that key in the same fragment manager receives the result.
 */
package com.daldevio.devicecontrol.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.setFragmentResult

import unnamed.DialogFragranceSwapErrorBinding

class FragranceSwapErrorDialog : DialogFragment() {

    companion object Factory {
        /**
         * Public so that callers can register a result listener under it; the result bundle is
         * empty, so only its arrival carries meaning.
         */
        const val RESULT_KEY_TRY_AGAIN = "com.daldevio.android.result.callback"

        private const val EXTRA_TITLE = "com.daldevio.android.extra.title"
        private const val EXTRA_MESSAGE = "com.daldevio.android.extra.message"

        fun newInstance(title: String, message: String): FragranceSwapErrorDialog {
            val args = bundleOf(
                EXTRA_TITLE to title,
                EXTRA_MESSAGE to message
            )
            return FragranceSwapErrorDialog().apply {
                arguments = args
            }
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Missing arguments or keys give null, which the text views show as empty text.
        val title = arguments?.getString(EXTRA_TITLE)
        val message = arguments?.getString(EXTRA_MESSAGE)

        // Inflated with the activity's inflater and no parent, so the container passed in is not
        // used.
        val binding = DialogFragranceSwapErrorBinding.inflate(requireActivity().layoutInflater)
        binding.tryAgainButton.setOnClickListener {
            setFragmentResult(RESULT_KEY_TRY_AGAIN, Bundle())
            dismiss()
        }

        binding.titleText.text = title
        binding.messageText.text = message

        // dialog is null when the fragment is not shown as a dialog, and the ?. chain then skips
        // this; a transparent window leaves only the inflated layout drawing a background.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        return binding.root
    }

}
