/*
 * Shows a simple acknowledgement dialog. newInstance packs a title, a message and an optional
 * request key into the arguments. onCreateView binds the texts and the confirm button. Confirming
 * publishes an empty fragment result under the key, if one was given, and then dismisses.
 */
package com.daldevio.baseui.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.core.os.bundleOf
import unnamed.FragmentResultUtils
import unnamed.DialogOkayBinding as OkayDialogBinding

class OkayDialog: DialogFragment() {
    private lateinit var binding: OkayDialogBinding
    private var requestKey: String? = null

    private fun onConfirmClick(view: View) {
        // The result carries no data, so a listener only learns that the button was pressed.
        requestKey?.let { requestKey -> FragmentResultUtils.setResult(this, requestKey, Bundle.EMPTY) }
        dismiss()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val title = requireArguments().getString("com.daldevio.android.extra.title")
        val message = requireArguments().getString("com.daldevio.android.extra.message")
        requestKey = arguments?.getString("com.daldevio.android.extra.request_key")

        binding = OkayDialogBinding.inflate(inflater)
        bindTexts(title, message)
        bindClickListeners()

        return binding.root

    }

    /**
     * A null text hides its view instead of showing it blank. For example, newInstance(null,
     * "Saved") shows only the message.
     */
    private fun bindTexts(title: String?, message: String?) {
        title?.let {
            binding.titleText.text = title
        } ?: run {
            binding.titleText.visibility = View.GONE
        }

        message?.let {
            binding.messageText.text = message
        } ?: run {
            binding.messageText.visibility = View.GONE
        }
    }

    private fun bindClickListeners() {
        binding.confirmButton.setOnClickListener { view -> onConfirmClick(view) }
    }

    companion object OkayDialogFactory {
        /**
         * Null values are stored as they are. getString reads them back as null, and bindTexts
         * treats null as absent.
         */
        fun newInstance(title: String?, message: String?, requestKey: String? = null): OkayDialog {
            return OkayDialog().apply {
                arguments = bundleOf(
                    "com.daldevio.android.extra.title" to title,
                    "com.daldevio.android.extra.message" to message,
                    "com.daldevio.android.extra.request_key" to requestKey
                )
            }
        }
    }
}
