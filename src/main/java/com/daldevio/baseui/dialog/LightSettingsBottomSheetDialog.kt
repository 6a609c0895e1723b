/*
 * A bottom-sheet fragment lets the user switch a light on or off, set its brightness and pick its
 * color, and reports each change to the caller through a fragment result. The newInstance
 * arguments are read back into the view model and binding while the view is created; onViewCreated
 * then wires the sheet, the seek bar, the color picker and the power button. The brightness and
 * color streams are debounced and held in one disposable group, which is disposed in onDestroy.
 * Every result bundle carries the full state (device id, enabled flag, color, intensity), so the
 * receiver never has to merge partial updates.
 */
package com.daldevio.baseui.dialog

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.LayoutTransition
import android.animation.ObjectAnimator
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.setFragmentResult
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.daldevio.base.analytics.LightBrightnessChanged
import com.daldevio.base.analytics.LightColorChanged
import com.daldevio.base.analytics.LightTurned
import com.daldevio.base.analytics.NightlightSettingsScreenEvent
import com.daldevio.base.utility.colorIntToStringHex
import com.daldevio.base.utility.d
import com.daldevio.base.utility.dpToPx
import com.daldevio.baseui.widget.ColorPicker
import com.daldevio.baseui.widget.PowerButton
import java.util.concurrent.TimeUnit
import org.koin.androidx.viewmodel.ext.android.viewModel
import timber.log.Timber
import com.daldevio.base.logging.d
import unnamed.DisposableGroup
import unnamed.EventStream
import unnamed.LightSettingsActions
import unnamed.LightSettingsBinding
import unnamed.LightSettingsViewModel
import unnamed.OverflowStrategy
import unnamed.StreamEmitter
import unnamed.ViewHelper
import unnamed.getBackground
import unnamed.progressChanges

/**
 * Serves as its own LightSettingsActions, because onCreateView passes this fragment to the binding
 * as its actions.
 */
class LightSettingsBottomSheetDialog : BaseBottomSheetDialogDatabindingFragment<LightSettingsViewModel>(), LightSettingsActions {
    private val fileName2: String = "LightSettingsBottomSheetDialog"
    private lateinit var binding: LightSettingsBinding
    /**
     * Kept after setupBottomSheet so the sheet's behavior stays reachable once the view has been
     * set up.
     */
    private var bottomSheetBehavior: BottomSheetBehavior<*>? = null
    /**
     * Holds the latest overlay fade so that a new power-button change can cancel it before
     * starting another.
     */
    private var animatorSet: AnimatorSet? = null
    /**
     * Collects the brightness and color subscriptions, which are created in onViewCreated and
     * released only in onDestroy.
     */
    private val disposables: DisposableGroup = DisposableGroup()

    override val viewModel: LightSettingsViewModel by viewModel()

    override fun onBrightnessChanged(progress: Int) {
        // While the light is off the call is ignored: there is no analytics event, no seek bar
        // update and no fragment result.
        if (viewModel.lightsOn.value) {
            viewModel.analyticsRepository.logEvent(
                LightBrightnessChanged(
                    progress,
                    viewModel.deviceId
                )
            )
            // The seek bar is moved so that later bundles, which read seekBar.progress, report the
            // same value just sent.
            binding.brightnessControl.seekBar.progress = progress
            lightIntensityChanged(progress)
        }
    }

    override fun onPowerToggled() {
        // Flips the stored state before building the bundle. For example, off with progress 40
        // becomes a result of enabled=true, the stored color and intensity 40.
        val oldState = viewModel.lightsOn.value
        val isEnabled = !oldState
        viewModel.analyticsRepository.logEvent(LightTurned(isEnabled, viewModel.deviceId))
        viewModel.lightsOn.value = isEnabled

        val compatBundle =
            bundleOf(
                DATA_DEVICE_ID to viewModel.deviceId,
                DATA_LIGHT_ENABLED to isEnabled,
                DATA_LIGHT_COLOR to viewModel.lightColor,
                DATA_LIGHT_INTENSITY to binding.brightnessControl.seekBar.progress
            )
        // The result goes under the request key supplied through newInstance, so the listener
        // registered with that key receives it.
        setFragmentResult(viewModel.requestKey, compatBundle)
    }

    override fun finish() {
        dismiss()
    }

    /**
     * Must run after the binding is inflated, because it writes to the overlay, brightness control
     * and color picker as well as the view model. The keys must match the literals used in
     * newInstance.
     */
    private fun restoreArguments() {
        val args: Bundle = requireArguments()
        // Both strings are required: if an argument is missing, the !! throws. newInstance always
        // stores them.
        viewModel.deviceId = args.getString("com.daldevio.key.device_id")!!
        viewModel.requestKey = args.getString(KEY_REQUEST_KEY)!!
        val lightsOn: Boolean = args.getBoolean("com.daldevio.key.lights_on")
        viewModel.lightsOn.value = lightsOn
        // Sets the overlay's starting visibility with no animation; only later toggles fade it.
        binding.lightsOffOverlay.isVisible = !lightsOn
        val intensity: Int = args.getInt("com.daldevio.key.light_intensity")
        binding.brightnessControl.setIntensity(intensity)
        val lightColor: Int = args.getInt("com.daldevio.key.light_color")
        binding.colorPickerView.selectedColor = lightColor
        viewModel.lightColor = lightColor
    }

    /**
     * Called only from the debounced color stream. The view model's color is already set by the
     * touch listener, but the bundle uses the emitted value.
     */
    private fun lightColorChanged(colorInt: Int) {
        val color: String = colorIntToStringHex(colorInt)
        viewModel.analyticsRepository.logEvent(LightColorChanged(color, viewModel.deviceId))
        val compatBundle =
            bundleOf(
                DATA_DEVICE_ID to viewModel.deviceId,
                DATA_LIGHT_ENABLED to viewModel.lightsOn.value,
                DATA_LIGHT_COLOR to colorInt,
                DATA_LIGHT_INTENSITY to binding.brightnessControl.seekBar.progress
            )
        setFragmentResult(viewModel.requestKey, compatBundle)
    }

    /**
     * Called both from the debounced seek bar stream and directly from onBrightnessChanged. Color
     * and enabled state are read from the view model at call time.
     */
    private fun lightIntensityChanged(intensity: Int) {
        val compatBundle =
            bundleOf(
                DATA_DEVICE_ID to viewModel.deviceId,
                DATA_LIGHT_ENABLED to viewModel.lightsOn.value,
                DATA_LIGHT_COLOR to viewModel.lightColor,
                DATA_LIGHT_INTENSITY to intensity
            )
        setFragmentResult(viewModel.requestKey, compatBundle)
    }

    /**
     * Emits the selected color whenever the picker is pressed or dragged.
     */
    fun createColorPickerObservable(colorPicker: ColorPicker): EventStream<Int> {
        // Each subscription sets the picker's touch listener, replacing any earlier one.
        return EventStream.create({ emitter: StreamEmitter<Int> ->
            colorPicker.setOnTouchListener { _, event ->
                colorPicker.onTouchEvent(event)
                // Runs after the picker has handled the event, so selectedColor below already
                // reflects this touch. It also keeps ancestor views from intercepting the rest of
                // the gesture.
                colorPicker.parent.requestDisallowInterceptTouchEvent(true)
                // Only DOWN and MOVE store and emit a color. UP, CANCEL and OUTSIDE are only
                // logged.
                when (event.actionMasked) {
                    MotionEvent.ACTION_DOWN -> {
                        Timber.d(this, "Action was DOWN")
                        val selectedColor = binding.colorPickerView.selectedColor
                        viewModel.lightColor = selectedColor
                        emitter.emit(selectedColor)
                    }
                    MotionEvent.ACTION_UP -> Timber.d(this, "Action was UP")
                    MotionEvent.ACTION_MOVE -> {
                        Timber.d(this, "Action was MOVE")
                        val selectedColor = binding.colorPickerView.selectedColor
                        viewModel.lightColor = selectedColor
                        emitter.emit(selectedColor)
                    }
                    MotionEvent.ACTION_CANCEL -> Timber.d(this, "Action was CANCEL")
                    MotionEvent.ACTION_OUTSIDE -> Timber.d(
                        this,
                        "Movement occurred outside bounds of current screen element"
                    )
                }
                // Returning true consumes every event, so no other touch handling of the picker
                // runs after this listener.
                true
            }
        }, OverflowStrategy.DROP)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val dialog: Dialog = requireDialog()
        (dialog as BottomSheetDialog).q(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The binding is assigned here and not in onViewCreated, because restoreArguments below
        // already needs it.
        binding = LightSettingsBinding.inflate(requireActivity().getLayoutInflater())
        binding.setViewModel(viewModel)
        viewModel.logScreenEvent(NightlightSettingsScreenEvent())
        binding.setActions(this)
        restoreArguments()
        return binding.getRoot()
    }

    override fun onDestroy() {
        // Stops the debounced streams so that no fragment result is sent after the fragment is
        // destroyed.
        disposables.dispose()
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val transition = LayoutTransition()
        // Keeps this layout's change animations from also animating the parent hierarchy, which is
        // the bottom sheet container.
        transition.setAnimateParentHierarchy(false)
        binding.contentLayout.layoutTransition = transition

        // Runs after onCreateView has returned the root, because setupBottomSheet reads the root's
        // parent.
        setupBottomSheet()
        setupBrightnessSeekBar()
        setupColorPickerListener()
        setupPowerButton()
    }

    private fun setupBottomSheet() {
        // The parent of the binding root is the view passed to BottomSheetBehavior.from; the cast
        // fails if there is no parent View.
        val parent = binding.getRoot().parent as View
        val behavior = BottomSheetBehavior.from(parent)
        behavior.L0(true)
        behavior.R0(650.dpToPx())
        behavior.V0(true)
        behavior.c0(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onSlide(bottomSheet: View, slideOffset: Float) {}
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                // When the sheet is fully expanded, its background is replaced with the one
                // returned by getBackground for this sheet.
                if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                    ViewHelper.setBackground(bottomSheet, getBackground(requireContext(), bottomSheet))
                }
                // Reaching the hidden state closes the dialog, so hiding the sheet and dismissing
                // the dialog happen together.
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    dismiss()
                }
            }
        })
        bottomSheetBehavior = behavior
    }

    private fun setupColorPickerListener() {
        // The 250 ms debounce means a drag over the picker reports only the color held when the
        // touches settle, not every MOVE.
        disposables.add(
            createColorPickerObservable(binding.colorPickerView)
                .debounce(250, TimeUnit.MILLISECONDS)
                .subscribe(
                    { value: Int ->
                        lightColorChanged(value)
                    })
        )
    }

    private fun setupPowerButton() {
        binding.powerButton.setButtonStateAnimationListener(object : PowerButton.ButtonStateAnimationListener {
            override fun onStateAnimationStart(newState: Int) {}
            override fun onStateAnimationChange(newState: Int) {
                // Cancels an unfinished fade so that two animators never drive the overlay's alpha
                // at once.
                animatorSet?.cancel()
                // The direction comes from lightsOn as read when the button's animation changes.
                // On means the overlay fades out from 1 to 0; off means it fades in from 0 to 1.
                val startAlpha: Float = if (viewModel.lightsOn.value) {
                    1f
                } else {
                    0f
                }
                val endAlpha = if (startAlpha == 1f) 0f else 1f
                val animator: Animator = ObjectAnimator.ofFloat(
                    binding.lightsOffOverlay, View.ALPHA, startAlpha, endAlpha
                )
                animator.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {
                        // The overlay may have been hidden by restoreArguments. It is made visible
                        // and set to the start alpha so the fade starts from a known value. The
                        // end listener does nothing, so a faded-out overlay stays visible at alpha
                        // 0.
                        binding.lightsOffOverlay.visibility = View.VISIBLE
                        binding.lightsOffOverlay.alpha = startAlpha
                    }

                    override fun onAnimationEnd(animation: Animator) {}
                    override fun onAnimationCancel(animation: Animator) {}
                    override fun onAnimationRepeat(animation: Animator) {}
                })
                // The set is stored before it finishes, which lets the next state change cancel
                // it.
                animatorSet = AnimatorSet().apply {
                    play(animator)
                    start()
                }
            }

            override fun onStateAnimationEnd(previousState: Int) {}
        })
    }

    private fun setupBrightnessSeekBar() {
        // Same 250 ms debounce as the color picker: continuous seek bar movement produces one
        // result once the progress stops changing.
        disposables.add(
            binding.brightnessControl.seekBar
                .progressChanges()
                .debounce(250, TimeUnit.MILLISECONDS)
                .subscribe(
                    { intensity: Int ->
                        lightIntensityChanged(intensity)
                    })
        )
    }

    override fun getFileName(): String {
        return fileName2
    }


    companion object {
        const val DATA_LIGHT_ENABLED: String = "com.com.daldevio.baseui.data.light_enabled"
        const val DATA_LIGHT_COLOR: String = "com.daldevio.baseui.data.light_color"
        const val DATA_LIGHT_INTENSITY: String = "com.daldevio.baseui.data.light_intensity"
        const val DATA_DEVICE_ID: String = "com.daldevio.baseui.data.device_id"
        private const val KEY_REQUEST_KEY: String = "com.daldevio.key.request_key"

        fun newInstance(
            deviceId: String,
            enabled: Boolean,
            lightColor: Int,
            intensity: Int,
            requestKey: String
        ): LightSettingsBottomSheetDialog {
            // The arguments are written with the same keys that restoreArguments reads. A change
            // to any key here must be mirrored there.
            val dialog = LightSettingsBottomSheetDialog()
            val arguments = Bundle()
            arguments.putString(KEY_REQUEST_KEY, requestKey)
            arguments.putString("com.daldevio.key.device_id", deviceId)
            arguments.putInt("com.daldevio.key.light_intensity", intensity)
            arguments.putBoolean("com.daldevio.key.lights_on", enabled)
            arguments.putInt("com.daldevio.key.light_color", lightColor)
            dialog.arguments = arguments
            return dialog
        }
    }
}
