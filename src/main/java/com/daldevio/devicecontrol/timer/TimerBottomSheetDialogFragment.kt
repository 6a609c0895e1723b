/*
 * Shows a bottom sheet where the user picks a timer length for one item by dragging a gauge, then
 * hands the result to a view model shared with the parent fragment. A caller builds it with
 * newInstance, which stores the dialog arguments. onCreateDialog gives those arguments to the
 * fragment's own view model and inflates a binding tied to the selected shared item. setupDialog
 * then sets up the sheet, the gauge and a dismiss observer. Every gauge move updates the timer's
 * minutes, and the set-timer click sends the chosen seconds upward.
 */
package com.daldevio.devicecontrol.timer

import android.app.Dialog
import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.daldevio.base.analytics.TimerScreenEvent
import com.daldevio.base.utility.dpToPx
import com.daldevio.baseui.dialog.BaseBottomSheetDialogDatabindingFragment
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import unnamed.TimerBottomSheetBinding
import unnamed.TimerConfig
import unnamed.TimerDialogArgs
import unnamed.TimerDialogListener
import unnamed.TimerSharedViewModel
import unnamed.TimerViewModel
import unnamed.b1e
import unnamed.w52
import unnamed.yu1
import kotlin.math.roundToInt

class TimerBottomSheetDialogFragment :
    BaseBottomSheetDialogDatabindingFragment<TimerViewModel>(),
    TimerDialogListener {
    companion object {
        fun newInstance(
            timerDialogArgs: TimerDialogArgs,
        ): TimerBottomSheetDialogFragment {
            val instance = TimerBottomSheetDialogFragment()
            // The arguments travel in the fragment's Bundle, so they are restored with the
            // fragment.
            instance.arguments = bundleOf(
                "com.daldevio.android.key.args.timer_dialog" to timerDialogArgs,
            )

            return instance
        }
    }

    private lateinit var binding: TimerBottomSheetBinding

    private val timerViewModel by viewModel<TimerViewModel>()

    // Shared with the parent fragment, which owns the view model store
    val sharedViewModel by activityViewModel<TimerSharedViewModel>(
        ownerProducer = { requireParentFragment() }
    )

    private var disposable: w52? = null
    private lateinit var behavior: BottomSheetBehavior<*>
    override fun getViewModel(): TimerViewModel? {
        return timerViewModel
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        timerViewModel.logScreenEvent(TimerScreenEvent())
        timerViewModel.handleArguments(arguments)

        binding = TimerBottomSheetBinding.inflate(requireActivity().layoutInflater)
        binding.viewModel = timerViewModel
        binding.listener = this
        // selectedIndex is read only after handleArguments has received the arguments; an index
        // outside sharedViewModel.items fails here.
        binding.item = sharedViewModel.items[timerViewModel.selectedIndex]

        val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog
        dialog.setContentView(binding.root)

        return dialog
    }

    override fun onDestroyView() {
        disposable?.dispose()
        super.onDestroyView()
    }

    /**
     * This depends on onCreateDialog having already set the content view, because
     * configureBottomSheet needs binding.root to have a parent.
     */
    override fun setupDialog(dialog: Dialog, style: Int) {
        configureBottomSheet(dialog)
        setupGaugeSeekBar()
        observeDismissEvent()
    }

    private fun setupGaugeSeekBar() {
        // Converts the remaining time in seconds to a gauge position in steps
        val initialProgress = ((timerViewModel.currentSeconds - timerViewModel.minSeconds)
                / 60 / TimerConfig.stepMinutes()) * TimerConfig.stepProgress()
        // With minSeconds 300, currentSeconds 900 and a 5-minute step, the gauge starts at (600 /
        // 60 / 5) = 2 steps times stepProgress.
        binding.gaugeSeekBar.apply {
            progress = initialProgress.toFloat()
            setTouchListener {
                // Stops the container from taking over drag gestures meant for the gauge.
                binding.container.requestDisallowInterceptTouchEvent(
                    true
                )
            }
            setProgressChangedCallback {
                // roundToInt throws on NaN, so these callbacks are skipped.
                if (it.isNaN()) {
                    return@setProgressChangedCallback
                }
                // A full gauge maps to exactly the maximum, and other positions snap to the
                // nearest step. For example, with stepProgress 0.1 and stepMinutes 10, progress
                // 0.34 gives 3.4, which rounds to 3, so 30 minutes.
                var minute: Int = if (it == 1f) {
                    TimerConfig.maxMinutes()
                } else {
                    (it / TimerConfig.stepProgress()).roundToInt() * TimerConfig.stepMinutes()
                }
                // Raises anything at or below the minimum to minMinutes.
                minute = if (minute <= TimerConfig.minMinutes()) {
                    TimerConfig.minMinutes()
                } else {
                    minute
                }
                timerViewModel.setTimerMinutes(minute)
            }
        }
    }

    private fun configureBottomSheet(dialog: Dialog) {
        (binding.root.parent as View).let {
            behavior = BottomSheetBehavior.from(it)
            // Opens the sheet 500dp tall instead of at the default peek.
            behavior.peekHeight = dpToPx(500)
        }

        behavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {

            override fun onSlide(bottomSheet: View, slideOffset: Float) {

            }

            override fun onStateChanged(bottomSheet: View, newState: Int) {
                if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                    b1e.s0(bottomSheet, yu1.b(requireContext(), bottomSheet))
                }

                // Swiping the sheet away closes the dialog itself.
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    dialog.dismiss()
                }

            }
        })
    }

    private fun observeDismissEvent() {
        // Lets the parent close this sheet; the observer is tied to this fragment's lifecycle.
        sharedViewModel.dismissEvent.observe(this) {
            dismiss()
        }
    }

    override fun onSetTimerClick() {
        // Sends the raw seconds together with calculateTotal's result, keyed by the item's index.
        val totalTime = timerViewModel.currentSeconds
        val totalTimeInSec = timerViewModel.calculateTotal(totalTime)
        sharedViewModel.setTimer(
            index = timerViewModel.selectedIndex,
            totalTime = totalTime,
            totalTimeInSec = totalTimeInSec,
        )
    }
}
