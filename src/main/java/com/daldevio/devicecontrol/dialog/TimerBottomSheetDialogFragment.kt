/*
 * Lets the user choose a timer duration for one slot in a bottom sheet. It uses its own
 * TimerDialogViewModel, filled from the arguments, and a DeviceControlViewModel shared with the
 * parent fragment. The shared view model supplies the slot items, receives the chosen timer and
 * signals when the sheet should close. onCreateDialog binds the layout, and setupDialog wires up
 * the sheet behavior, the gauge and the dismiss observer.
 */
package com.daldevio.devicecontrol.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.View

import androidx.core.os.bundleOf

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.daldevio.base.analytics.TimerScreenEvent
import com.daldevio.base.utility.dpToPx
import com.daldevio.baseui.dialog.BaseBottomSheetDialogDatabindingFragment
import com.daldevio.devicecontrol.args.TimerDialogArgs

import kotlin.math.roundToInt

import org.koin.androidx.viewmodel.ext.android.viewModel

import unnamed.BottomSheetUtils
import unnamed.DeviceControlViewModel
import unnamed.DialogTimerBottomSheetBinding
import unnamed.EventObserver
import unnamed.TimerDialogCallback
import unnamed.TimerDialogViewModel
import unnamed.TimerGaugeConfig
import unnamed.ahc
import unnamed.st1

class TimerBottomSheetDialogFragment : BaseBottomSheetDialogDatabindingFragment<TimerDialogViewModel>(),
    TimerDialogCallback {

    companion object Factory {
        fun newInstance(args: TimerDialogArgs) =
            TimerBottomSheetDialogFragment()
                .apply {
                    arguments = bundleOf("com.daldevio.android.key.args.timer_dialog" to args)
                }
    }

    override val viewModel: TimerDialogViewModel by viewModel()
    /**
     * Scoped to the parent fragment, so both use one instance; requireParentFragment throws if
     * this sheet is not added as a child fragment.
     */
    val timerViewModel: DeviceControlViewModel by viewModel(ownerProducer = { requireParentFragment() })
    private var disposables: st1? = null
    private lateinit var binding: DialogTimerBottomSheetBinding

    private lateinit var bottomSheetBehavior: BottomSheetBehavior<*>

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        viewModel.logScreenEvent(TimerScreenEvent())

        // Runs before the binding below reads selectedIndex().
        viewModel.handleArguments(arguments)

        binding = DialogTimerBottomSheetBinding.inflate(requireActivity().layoutInflater)
        binding.setViewModel(viewModel)
        binding.setCallback(this)
        // selectedIndex() must lie within slotItems(), or the list lookup throws.
        binding.setItem(timerViewModel.slotItems()[viewModel.selectedIndex()])
        val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog
        dialog.setContentView(binding.root)

        return dialog
    }

    override fun setupDialog(dialog: Dialog, style: Int) {
        setupBottomSheetBehavior(dialog)
        setupGaugeSeekBar()
        observeDismissEvents()
    }

    override fun onDestroyView() {
        disposables?.dispose()
        super.onDestroyView()
    }

    /**
     * Confirming does not dismiss the sheet; it closes only when the shared view model emits the
     * event observed in observeDismissEvents.
     */
    override fun onConfirmClick() {
        val minutes = viewModel.startTime()
        val timerStr = viewModel.calculateEndTime(minutes)
        // The slot index, the start value and the computed end-time text are passed together to
        // the shared view model.
        timerViewModel.setTimer(viewModel.selectedIndex(), minutes, timerStr)
    }

    private fun setupBottomSheetBehavior(dialog: Dialog) {
        val parent = binding.root.parent as View
        bottomSheetBehavior = BottomSheetBehavior.from(parent)
            .apply {
                R0(500.dpToPx())
                c0(object : BottomSheetBehavior.BottomSheetCallback() {
                    override fun onSlide(bottomSheet: View, slideOffset: Float) {
                    }

                    override fun onStateChanged(bottomSheet: View, newState: Int) {
                        if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                            ahc.u0(bottomSheet, BottomSheetUtils.createExpandedBackground(requireContext(), bottomSheet))
                        }
                        if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                            dialog.dismiss()
                        }
                    }
                })
            }
    }

    private fun observeDismissEvents() {
        // Observed with this fragment as lifecycle owner; each event that is delivered closes the
        // sheet.
        timerViewModel.dismissTimerDialogEvent()
            .observe(
                this,
                EventObserver { _: Unit ->
                    dismiss()
                })
    }


    /**
     * Converts between the gauge's float progress and a duration in minutes, in both directions.
     * If minMinutes were 30, stepMinutes 15 and progressPerStep 10, an end-start gap of 5400 would
     * give 5400/60 = 90, minus 30 = 60, /15 = 4 steps, ×10 = progress 40. Dragging to 43 then
     * rounds 4.3 to step 4, which gives 60 + 30 = 90 minutes again.
     */
    fun setupGaugeSeekBar() {
        binding.gaugeSeekBar.apply {

            // Maps the selected duration in minutes onto gauge steps
            progress =
                (((viewModel.endTime() - viewModel.startTime()) / 60 - TimerGaugeConfig.minMinutes()) / TimerGaugeConfig.stepMinutes() * TimerGaugeConfig.progressPerStep()).toFloat()
            // Keeps the surrounding layout from intercepting drags on the gauge
            setTouchListener {
                binding.scrollView.requestDisallowInterceptTouchEvent(true)
            }

            setProgressChangedCallback {
                // roundToInt throws on NaN, so such progress values are ignored.
                if (it.isNaN()) return@setProgressChangedCallback
                // Rounding snaps any drag position to the nearest whole step before it becomes a
                // duration.
                val step = (it / TimerGaugeConfig.progressPerStep())
                    .roundToInt()
                val duration = step * TimerGaugeConfig.stepMinutes()

                viewModel.updateDuration(duration + TimerGaugeConfig.minMinutes())
            }
        }
    }

}
