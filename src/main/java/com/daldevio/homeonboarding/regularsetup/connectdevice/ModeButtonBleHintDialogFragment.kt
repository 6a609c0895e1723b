/*
 * Shows a cancelable hint dialog whose content is an inflated binding with its own close button
 * instead of alert buttons. isCancelable is set in onCreate, so back cancels it. Outside-touch
 * cancelling is set in onActivityCreated, after onCreateDialog has built the dialog.
 */
package com.daldevio.homeonboarding.regularsetup.connectdevice

import android.app.Dialog
import android.os.Bundle
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.appcompat.app.AlertDialog
import unnamed.ModeButtonBleHintBinding

class ModeButtonBleHintDialogFragment: DialogFragment() {

    companion object {
        fun newInstance(): ModeButtonBleHintDialogFragment {
            return ModeButtonBleHintDialogFragment()
        }


        /**
         * The view argument is unused. If no dialog exists, the null-checked call does nothing.
         */
        fun dismissDialog(fragment: ModeButtonBleHintDialogFragment, view: View) {
            fragment.dialog?.dismiss()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog?.setCanceledOnTouchOutside(true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isCancelable = true
    }


    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val binding = ModeButtonBleHintBinding.inflate(requireActivity().layoutInflater)
        binding.closeButton.setOnClickListener {
            dismissDialog(this, it)
        }
        return AlertDialog.Builder(requireActivity())
            .setView(binding.root)
            .create()

    }
}
