/*
 * Shows one fragrance entity in a bottom sheet. newInstance puts the entity into the arguments,
 * and onCreateDialog inflates and binds the layout, logs the screen event and hands the whole
 * arguments bundle to the view model. setupDialog then reacts to the sheet's state changes.
 * binding is assigned only in onCreateDialog, so setupDialog must run after it or the lateinit
 * read throws.
 */
package com.daldevio.devicecontrol.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.View

import androidx.core.os.bundleOf

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.daldevio.base.analytics.FragranceDescriptionScreenEvent
import com.daldevio.baseui.dialog.BaseBottomSheetDialogDatabindingFragment
import com.daldevio.datasources.entity.DataFragranceEntity

import org.koin.androidx.viewmodel.ext.android.viewModel

import unnamed.BottomSheetUtils
import unnamed.DialogFragranceDetailBinding
import unnamed.FragranceDetailViewModel
import unnamed.ahc

class FragranceDetailDialog : BaseBottomSheetDialogDatabindingFragment<FragranceDetailViewModel>() {
    override val viewModel: FragranceDetailViewModel by viewModel()

    private lateinit var binding: DialogFragranceDetailBinding


    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val inflater = requireActivity().layoutInflater

        binding = DialogFragranceDetailBinding.inflate(inflater)
        binding.setViewModel(viewModel)

        viewModel.logScreenEvent(FragranceDescriptionScreenEvent())
        // Assumes the base class builds a BottomSheetDialog; any other dialog type makes this cast
        // throw.
        val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog
        dialog.setContentView(binding.root)

        viewModel.handleArguments(arguments)

        return dialog
    }

    override fun setupDialog(dialog: Dialog, style: Int) {
        setupBottomSheetBehavior(dialog)
    }

    fun setupBottomSheetBehavior(dialog: Dialog) {
        // The root has a parent only after setContentView has run; BottomSheetBehavior.from throws
        // if that parent's layout params carry no BottomSheetBehavior.
        val parent = binding.root.parent as View
        val behavior = BottomSheetBehavior.from(parent)
        behavior.c0(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onSlide(bottomSheet: View, slideOffset: Float) {
            }

            override fun onStateChanged(bottomSheet: View, newState: Int) {
                if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                    // When the sheet expands, a background built for the expanded sheet is passed
                    // along with the sheet view.
                    ahc.u0(bottomSheet, BottomSheetUtils.createExpandedBackground(requireContext(), bottomSheet))
                }
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    // Dismissing on STATE_HIDDEN means that dragging the sheet fully away also
                    // ends the dialog fragment.
                    dialog.dismiss()
                }
            }
        })
    }

    companion object Factory {
        fun newInstance(fragranceEntity: DataFragranceEntity) =
            FragranceDetailDialog()
                .apply {
                    // bundleOf throws for value types a Bundle cannot hold, so the entity must be
                    // a type it accepts, such as Parcelable or Serializable.
                    arguments = bundleOf("com.daldevio.android.key.fragrance_entity" to fragranceEntity)
                }
    }
}
