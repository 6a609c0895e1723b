/*
 * Shows fragrance details in a title-less dialog whose view model comes from Koin. onCreateDialog
 * builds the Dialog and makes outside taps cancel it. onCreateView then inflates a fresh binding,
 * wires this fragment and the view model into it, clears the window background and passes the
 * fragment arguments to the view model. finish from BaseView closes the dialog through dismiss.
 */
package com.daldevio.devicesetup.dialog

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.compose.runtime.internal.StabilityInferred
import com.daldevio.baseui.dialog.BaseDialogDataBindingFragment
import com.daldevio.baseui.view.BaseView
import com.daldevio.devicesetup.viewmodel.FragranceDetailDialogViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import unnamed.DialogFragranceDetailBinding

@StabilityInferred(parameters = 0)
class FragranceDetailDialog :
    BaseDialogDataBindingFragment<FragranceDetailDialogViewModel>(), BaseView {

    override val viewModel: FragranceDetailDialogViewModel by viewModel()

    lateinit var binding: DialogFragranceDetailBinding

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        binding = DialogFragranceDetailBinding.inflate(requireActivity().layoutInflater)
        val dialog = Dialog(requireActivity())
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(binding.root)
        dialog.setCanceledOnTouchOutside(true)
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // This replaces the binding inflated in onCreateDialog, and DialogFragment uses the view
        // returned here as the dialog's content, so only this binding is wired to the view model.
        binding = DialogFragranceDetailBinding.inflate(inflater)
        binding.apply {
            setView(this@FragranceDetailDialog)
            setViewModel(this@FragranceDetailDialog.viewModel)
        }

        // The dialog was already created in onCreateDialog, so its window exists and its default
        // background is replaced with a transparent one.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // The arguments Bundle may be null if none were set.
        viewModel.handleArguments(arguments)
        return binding.root
    }

    override fun finish() {
        dismiss()
    }

    companion object
}
