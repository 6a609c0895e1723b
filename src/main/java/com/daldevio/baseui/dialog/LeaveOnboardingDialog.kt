/*
 * Shows a confirmation dialog from a data-bound layout that calls back into onConfirmClick or
 * onCancelClick. Both close the dialog, and only confirm first runs the listener given to
 * newInstance.
 */
package com.daldevio.baseui.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import unnamed.DialogLeaveOnboardingBinding as LeaveOnboardingBinding
import unnamed.LeaveOnboardingCallback

class LeaveOnboardingDialog: DialogFragment(), LeaveOnboardingCallback {
    private lateinit var binding: LeaveOnboardingBinding
    /**
     * Held only in this field, not in the arguments. When it is null, confirm just dismisses.
     */
    private var listener: (() -> Unit)? = null

    private fun setListener(listener: () -> Unit) {
        this.listener = listener
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = LeaveOnboardingBinding.inflate(inflater)
        // Binding the callback lets the layout's buttons call this fragment's click methods.
        binding.callback = this
        return binding.root
    }

    override fun onConfirmClick() {
        if (listener != null) listener?.invoke()
        dismiss()
    }

    override fun onCancelClick() {
        dismiss()
    }

    companion object LeaveDialogFactory {
        fun newInstance(listener: () -> Unit): LeaveOnboardingDialog {
            return LeaveOnboardingDialog().apply {
                setListener(listener)
            }
        }
    }

}
