/*
 * Shows a terms and conditions dialog whose choices go through a view model scoped to the
 * activity, so the host can observe the outcome. newInstance stores the args in the bundle.
 * onCreateDialog hands that bundle to the view model and wires the binding's listener to this
 * fragment. Accepting records the terms for the current login type, and back press declines. Every
 * dismissal, including the one after accepting, fires the dismiss event with false.
 */
package com.daldevio.auth.signup

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.widget.TextView

import androidx.core.os.bundleOf

import com.daldevio.base.analytics.TermsAndConditionsScreenEvent
import com.daldevio.baseui.dialog.BaseDialogDataBindingFragment

import org.koin.androidx.viewmodel.ext.android.activityViewModel

import androidx.appcompat.app.AlertDialog
import unnamed.DialogTermsAndConditionsBinding
import unnamed.R
import unnamed.TermsAndConditionsListener
import unnamed.TermsAndConditionsViewModel

class TermsAndConditionsDialogFragment : BaseDialogDataBindingFragment<TermsAndConditionsViewModel>(),
    TermsAndConditionsListener {

    // Shared with the hosting activity
    override val viewModel: TermsAndConditionsViewModel by activityViewModel()

    /**
     * Assigned only in onCreateDialog, so reading it before then throws.
     */
    lateinit var binding: DialogTermsAndConditionsBinding

    companion object {

        fun newInstance(args: TermsAndConditionsArgs): TermsAndConditionsDialogFragment {
            return TermsAndConditionsDialogFragment().apply {
                arguments = bundleOf("com.daldevio.android.key.bundle_args" to args)
            }
        }
    }

    override fun onBackPressed() {
        viewModel.decline()
    }

    override fun onCreate(savedInstance: Bundle?) {
        super.onCreate(savedInstance)
        // Placed in onCreate, so it fires once per fragment creation, including recreation.
        viewModel.logScreenEvent(TermsAndConditionsScreenEvent())
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        binding = DialogTermsAndConditionsBinding.inflate(requireActivity().layoutInflater)
        binding.apply {
            listener = this@TermsAndConditionsDialogFragment
            viewModel = this@TermsAndConditionsDialogFragment.viewModel
        }

        showUnderlinedMessage(binding.termsAndConditions)
        viewModel.handleArguments(arguments)

        return AlertDialog.Builder(
            requireContext(),
        )
            .setView(binding.root)
            .create()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs on every dismissal path, so accepting also ends with this false call after
        // acceptTerms.
        viewModel.dismissEvent().call(false)
    }


    override fun finish() {
        dismiss()
    }

    override fun onAcceptClicked() {
        viewModel.acceptTerms(viewModel.loginType())
        dismiss()
    }

    fun showUnderlinedMessage(termsAndConditionsMessage: TextView) {
        val spannableString =
            SpannableString(getString(R.string.dialog_terms_and_conditions_message))
        // The span covers 0 to the full length, so for a 40-character message all 40 characters
        // are underlined.
        spannableString.setSpan(UnderlineSpan(), 0, spannableString.length, 0)
        termsAndConditionsMessage.text = spannableString
    }
}
