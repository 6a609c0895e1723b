/*
 * Data-bound dialog that reports the user's choice back to its caller as a fragment result. The
 * bound layout calls `confirm` or `reject` through the listener, and each posts a `DialogResult`
 * under the view model's request key and then dismisses. Cancelling the dialog posts `CANCEL`
 * under the same key. As a result, the fragment registered on that key receives one of three
 * outcomes.
 */
package com.daldevio.homeonboarding.regularsetup.selectnetwork

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import com.daldevio.baseui.dialog.BaseDialogDataBindingFragment
import org.koin.androidx.viewmodel.ext.android.viewModel
import unnamed.ConnectAutomaticallyArgs
import unnamed.ConnectAutomaticallyBinding
import unnamed.ConnectAutomaticallyListener
import unnamed.ConnectAutomaticallyViewModel
import unnamed.DialogResult

internal class ConnectAutomaticallyDialogFragment :
    BaseDialogDataBindingFragment<ConnectAutomaticallyViewModel>(),
    ConnectAutomaticallyListener {

    private lateinit var binding: ConnectAutomaticallyBinding

    override val viewModel: ConnectAutomaticallyViewModel by viewModel()

    ///////////////////////////////////////////////////////////////////////////
    // Companion methods
    ///////////////////////////////////////////////////////////////////////////

    companion object {

        internal fun newInstance(args: ConnectAutomaticallyArgs) = ConnectAutomaticallyDialogFragment().apply {
            // Arguments travel in the fragment's bundle, so they survive recreation of the dialog.
            arguments = bundleOf("com.daldevio.android.key.bundle_args" to args)
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // implement ConnectAutomaticallyListener
    ///////////////////////////////////////////////////////////////////////////

    override fun confirm() {
        // All three outcomes share one bundle key, so a listener reads a single value and switches
        // on the `DialogResult`.
        setFragmentResult(
            requestKey = viewModel.requestKey,
            result = bundleOf("com.daldevio.android.data.result" to DialogResult.CONFIRM)
        )
        dismiss()
    }

    override fun reject() {
        setFragmentResult(
            requestKey = viewModel.requestKey,
            result = bundleOf("com.daldevio.android.data.result" to DialogResult.REJECT)
        )
        dismiss()
    }

    override fun onCancel(dialog: DialogInterface) {
        setFragmentResult(
            requestKey = viewModel.requestKey,
            result = bundleOf("com.daldevio.android.data.result" to DialogResult.CANCEL)
        )
        // The result is set before the superclass handles the cancel, so it is queued even though
        // the dialog is closing.
        super.onCancel(dialog)
    }

    ///////////////////////////////////////////////////////////////////////////
    // Android lifecycle methods
    ///////////////////////////////////////////////////////////////////////////

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = ConnectAutomaticallyBinding.inflate(inflater).apply {
            // A lifecycle owner is needed for LiveData bound in the layout to update the views.
            lifecycleOwner = this@ConnectAutomaticallyDialogFragment
            viewModel = this@ConnectAutomaticallyDialogFragment.viewModel
            listener = this@ConnectAutomaticallyDialogFragment
        }
        // Clears the default window background, so only the inflated layout's own drawing is
        // visible around the content.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return binding.root
    }

}
