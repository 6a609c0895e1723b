/*
 * Shows a bottom sheet for one light where the user switches it on or off, picks a colour and sets
 * an intensity, and reports every change to the caller as a fragment result under the request key
 * taken from the arguments. newInstance packs the starting values into arguments. onCreateView
 * inflates the binding and has loadArguments copy those values into the view model and the
 * widgets. onViewCreated then wires the sheet behaviour, the seek bar and colour picker streams,
 * and the power button fade. Each result bundle carries all four values: device id, enabled state,
 * colour and intensity. The view model holds the enabled state and latest colour, while intensity
 * comes from the seek bar or the new value.
 */
package com.daldevio.devicesetup.lightsettings

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.LayoutTransition
import android.animation.ObjectAnimator
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.daldevio.base.analytics.AnalyticsAppFlow
import com.daldevio.base.analytics.LightBrightnessChanged
import com.daldevio.base.analytics.LightColorChanged
import com.daldevio.base.analytics.LightTurned
import com.daldevio.base.analytics.NightlightSettingsScreenEvent
import com.daldevio.base.logging.Loggable
import com.daldevio.base.logging.d
import com.daldevio.base.utility.colorIntToStringHex
import com.daldevio.base.utility.dpToPx
import com.daldevio.baseui.dialog.BaseBottomSheetDialogDatabindingFragment
import com.daldevio.baseui.widget.ColorPicker
import com.daldevio.baseui.widget.PowerButton

import java.util.concurrent.TimeUnit

import org.koin.androidx.viewmodel.ext.android.viewModel

import unnamed.BackpressureStrategy
import unnamed.Flowable
import unnamed.LightSettingsDialogBinding
import unnamed.LightSettingsHandler
import unnamed.LightSettingsViewModel
import unnamed.asObservable
import unnamed.b1e
import unnamed.bundleOf
import unnamed.createExpandedBackground
import unnamed.setFragmentResult
import unnamed.v4d
import unnamed.w52

/**
 * Registers itself as the binding's listener in onCreateView, so onIntensityChanged,
 * onPowerToggled and finish are reachable from the layout.
 */
class LightSettingsBottomSheetDialog : BaseBottomSheetDialogDatabindingFragment<LightSettingsViewModel>(),
    LightSettingsHandler, Loggable {
    override val fileName: String
        get() = "LightSettingsBottomSheetDialog"
    
    /**
     * Assigned in onCreateView, so every method touching it must run after that or it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var binding: LightSettingsDialogBinding
    /**
     * Assigned only in setupBottomSheet, because it needs the root view's parent, which exists
     * only once the view sits inside the dialog.
     */
    private lateinit var sheetBehavior: BottomSheetBehavior<*>
    /**
     * Holds the running overlay fade so the next power button animation end can cancel it; null
     * until the first fade.
     */
    private var fadeAnimator: AnimatorSet? = null
    /**
     * Collects the colour and intensity subscriptions and is disposed in onDestroy, not
     * onDestroyView.
     */
    private val disposables = w52()
    
    override val viewModel: LightSettingsViewModel by viewModel()
    
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        (requireDialog() as BottomSheetDialog).u(true)
    }
    
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // Inflated with the activity's inflater and no container, because the dialog supplies the
        // parent later.
        binding = LightSettingsDialogBinding.inflate(requireActivity().layoutInflater)
        binding.setViewModel(viewModel)
    
        viewModel.logScreenEvent(NightlightSettingsScreenEvent())
    
        binding.setListener(this)
        
        // Must follow the binding setup, because loadArguments writes to binding views and sets
        // the deviceId and requestKey that every result needs.
        loadArguments()
    
        return binding.root
    }
    
    override fun onDestroy() {
        disposables.dispose()
        super.onDestroy()
    }
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        // setAnimateParentHierarchy(false) confines the layout-change animation to
        // contentContainer instead of also animating the sheet's ancestors.
        binding.contentContainer.layoutTransition = LayoutTransition().apply { setAnimateParentHierarchy(false) }
        
        setupBottomSheet()
        
        observeIntensitySeekBar()
        observeColorPicker()
        setupPowerButton()
    }
    
    //region Internal Functions
    private fun setupBottomSheet() {
        // BottomSheetBehavior.from throws IllegalArgumentException if the parent's layout params
        // carry no BottomSheetBehavior.
        sheetBehavior = (binding.root.parent as View).let { frameLayout ->
            BottomSheetBehavior.from(frameLayout).apply {
                L0(true)
                R0(dpToPx(650))
                V0(true)
                c0(object : BottomSheetBehavior.BottomSheetCallback() {
                    override fun onSlide(bottomSheet: View, slideOffset: Float) { }
                    
                    // On each expansion the sheet gets a freshly built expanded background; hiding
                    // it, for example by swiping down, dismisses the dialog; every other state is
                    // ignored.
                    override fun onStateChanged(bottomSheet: View, newState: Int) {
                        when (newState) {
                            BottomSheetBehavior.STATE_EXPANDED -> {
                                requireContext().let { context ->
                                    b1e.s0(bottomSheet, createExpandedBackground(context, bottomSheet))
                                }
                            }
                            BottomSheetBehavior.STATE_HIDDEN -> dismiss()
                        }
                        
                    }
                })
            }
        }
    }
    
    fun observeColorPicker() {
        // Each colour from the picker passes through j(250 ms) and then to lightColorChanged,
        // which logs analytics and sends a result.
        disposables.a(
            createColorObservable(binding.colorPickerView)
                .j(250L, TimeUnit.MILLISECONDS)
                .d0(this::lightColorChanged)
        )
    }
    
    fun setupPowerButton() {
        binding.powerButton.setButtonStateAnimationListener(
            object : PowerButton.ButtonStateAnimationListener {
                override fun onStateAnimationStart(state: Int) {
                
                }
    
                // Fades the overlay toward the current state: lights enabled animates alpha from 1
                // to 0, revealing the controls; disabled animates it from 0 to 1, covering them.
                override fun onStateAnimationEnd(state: Int) {
                    // Cancelling first keeps two fades from writing the overlay's alpha at once.
                    fadeAnimator?.cancel()
                    
                    val lightsEnabled = viewModel.lightsEnabled.get()
                    
                    val animations = ObjectAnimator.ofFloat(
                        binding.lightsOffOverlay,
                        View.ALPHA,
                        lightsEnabled.let { if (it) 1f else 0f },
                        lightsEnabled.let { if (it) 0f else 1f }
                    ).apply {
                        addListener(object : Animator.AnimatorListener {
                            override fun onAnimationStart(animation: Animator) {
                                binding.lightsOffOverlay.let {
                                    it.visibility = View.VISIBLE
                                    // The overlay may still be GONE from loadArguments, so it is
                                    // made visible and given its start alpha before the first
                                    // frame.
                                    it.alpha = lightsEnabled.let { if (it) 1f else 0f }
                                }
                            }
                            
                            override fun onAnimationEnd(animation: Animator) {
                            
                            }
                            
                            override fun onAnimationCancel(animation: Animator) {
                            
                            }
                            
                            override fun onAnimationRepeat(animation: Animator) {}
                        })
                    }
                    
                    fadeAnimator = AnimatorSet().apply {
                        play(animations)
                        start()
                    }
                }
                
                override fun onStateAnimationCancel(state: Int) {
                    
                }
            }
        )
    }
    
    override fun onIntensityChanged(intensity: Int) {
        // While the light is off, the call is ignored entirely: no analytics, no seek bar change
        // and no result.
        if(viewModel.lightsEnabled.get()) {
            viewModel.analyticsRepository.logEvent(
                LightBrightnessChanged(
                    intensity = intensity,
                    deviceId = viewModel.deviceId,
                    analyticsAppFlow = AnalyticsAppFlow.DIFFUSER_LIST
                )
            )
            // Moving the seek bar keeps later results from onPowerToggled and lightColorChanged,
            // which read its progress, consistent with this value.
            binding.intensityLayout.seekBar.progress = intensity
            lightIntensityChanged(intensity)
        }
    }
    
    fun observeIntensitySeekBar() {
        // Same pipeline as the colour picker: seek bar values pass j(250 ms) and go to
        // lightIntensityChanged.
        disposables.a(
            binding.intensityLayout.seekBar
                .asObservable()
                .j(250L, TimeUnit.MILLISECONDS)
                .d0(this::lightIntensityChanged)
        )
    }
    
    override fun onPowerToggled() {
        // The new state is the negation of the stored one, so a stored false gives nowEnabled
        // true, which is logged, stored and sent as DATA_LIGHT_ENABLED.
        val nowEnabled = !viewModel.lightsEnabled.get()
        viewModel.analyticsRepository.logEvent(
            LightTurned(
                enabled = nowEnabled,
                deviceId = viewModel.deviceId,
                analyticsAppFlow = AnalyticsAppFlow.DIFFUSER_LIST
            )
        )
        viewModel.lightsEnabled.set(nowEnabled)
        
        // Colour comes from the view model and intensity from the seek bar, since neither changes
        // here.
        setFragmentResult(
            viewModel.requestKey,
            bundleOf(
                Pair(DATA_DEVICE_ID, viewModel.deviceId),
                Pair(DATA_LIGHT_ENABLED, nowEnabled),
                Pair(DATA_LIGHT_COLOR, viewModel.lightColor),
                Pair(DATA_LIGHT_INTENSITY, binding.intensityLayout.seekBar.progress)
            )
        )
    }
    
    override fun finish() {
        dismiss()
    }
    
    fun loadArguments() {
        requireArguments().apply {
            // The !! throws NullPointerException if the keys are absent; missing boolean and int
            // keys read as false and 0.
            viewModel.deviceId = getString(KEY_DEVICE_ID)!!
            viewModel.requestKey = getString(KEY_REQUEST_KEY)!!
            
            val lightsEnabled = getBoolean(KEY_LIGHTS_ON)
            viewModel.lightsEnabled.set(lightsEnabled)
            
            // GONE when on and VISIBLE when off matches the end states of the power button fade.
            binding.lightsOffOverlay.visibility =
                lightsEnabled
                    .let { if (it) View.GONE else View.VISIBLE }
            
            binding.intensityLayout.setIntensity(getInt(KEY_LIGHT_INTENSITY))
            
            // Storing the colour in the view model as well as the picker lets results sent before
            // any touch carry the starting colour.
            getInt(KEY_LIGHT_COLOR).let { color ->
                binding.colorPickerView.setSelectedColor(color)
                viewModel.lightColor = color
            }
        }
    }
    
    private fun lightColorChanged(newColor: Int) {
        // Analytics receive the colour as a hex string, while the result bundle carries the raw
        // int.
        val colorStringhex =
            newColor.colorIntToStringHex()
        viewModel.analyticsRepository
            .logEvent(
                LightColorChanged(
                    colorHex = colorStringhex,
                    deviceId = viewModel.deviceId,
                    analyticsAppFlow = AnalyticsAppFlow.DIFFUSER_LIST
                )
            )
        
        // The enabled state comes from the view model and intensity from the seek bar, so only the
        // colour differs from the last result.
        setFragmentResult(
            viewModel.requestKey,
            bundleOf(
                Pair(DATA_DEVICE_ID, viewModel.deviceId),
                Pair(DATA_LIGHT_ENABLED, viewModel.lightsEnabled.get()),
                Pair(DATA_LIGHT_COLOR, newColor),
                Pair(DATA_LIGHT_INTENSITY, binding.intensityLayout.seekBar.progress)
            )
        )
    }
    
    private fun lightIntensityChanged(newIntensity: Int) {
        // Intensity is the emitted value, not the seek bar's progress; colour is the view model's,
        // which the picker updates on each touch.
        setFragmentResult(
            viewModel.requestKey,
            bundleOf(
                Pair(DATA_DEVICE_ID, viewModel.deviceId),
                Pair(DATA_LIGHT_ENABLED, viewModel.lightsEnabled.get()),
                Pair(DATA_LIGHT_COLOR, viewModel.lightColor),
                Pair(DATA_LIGHT_INTENSITY, newIntensity)
            )
        )
    
    }
    
    // Emits the picker's selected colour on touch down and move, dropping values under backpressure
    fun createColorObservable(colorPicker: ColorPicker): Flowable<Int> = Flowable.create<Int>(
        { emitter ->
            colorPicker.setOnTouchListener { _, event ->
                colorPicker.onTouchEvent(event)
                // Stops parent views, such as the draggable sheet, from taking over a drag that
                // starts on the picker.
                colorPicker.parent.requestDisallowInterceptTouchEvent(true)

                when (event.actionMasked) {
                    // Down and move both store the colour in the view model before emitting, so an
                    // intensity result sent meanwhile already carries the newest colour.
                    MotionEvent.ACTION_DOWN -> {
                        v4d.a.d(this, "Action was DOWN")
                        binding.colorPickerView.selectedColor.also { mostRecentColor ->
                            viewModel.lightColor = mostRecentColor
                            emitter.onNext(mostRecentColor)
                        }
                    }
                    MotionEvent.ACTION_MOVE -> {
                        v4d.a.d(this, "Action was MOVE")
                        binding.colorPickerView.selectedColor.also { mostRecentColor ->
                            viewModel.lightColor = mostRecentColor
                            emitter.onNext(mostRecentColor)
                        }
                    }
                    // Cancel, up and outside are only logged; nothing is emitted, so the last
                    // colour from a down or move stands.
                    MotionEvent.ACTION_CANCEL -> {
                        v4d.a.d(this, "Action was CANCEL")
                    }
                    MotionEvent.ACTION_UP -> {
                        // Let go of the picker
                        v4d.a.d(this, "Action was UP")
                    }
                    MotionEvent.ACTION_OUTSIDE -> {
                        v4d.a.d(this, "Movement occurred outside bounds " + "of current screen element")
                    }
                    else -> Unit
                }
                // Returning true consumes every event, which skips the view's own touch handling;
                // hence the explicit onTouchEvent call at the top.
                true
            }
        }, BackpressureStrategy.DROP
    )
    //endregion
    
    companion object {
        // Packs the starting values under the KEY_ constants that loadArguments reads back; the
        // caller listens for results with the same requestKey.
        fun newInstance(
            deviceId: String,
            lightsOn: Boolean,
            lightColor: Int,
            lightIntensity: Int,
            requestKey: String,
        ) =
            LightSettingsBottomSheetDialog().apply {
                arguments = bundleOf(
                    Pair(KEY_REQUEST_KEY, requestKey),
                    Pair(
                        KEY_DEVICE_ID,
                        deviceId
                    ),
                    Pair(
                    KEY_LIGHT_INTENSITY,
                    lightIntensity
                ),
                    Pair(
                    KEY_LIGHTS_ON,
                    lightsOn
                ),
                    Pair(
                    KEY_LIGHT_COLOR,
                    lightColor
                ))
            }
        
        // The DATA_ constants are the keys of every result bundle, and callers read the values
        // back with them.
        const val DATA_DEVICE_ID = "com.daldevio.baseui.data.device_id"
        const val DATA_LIGHT_ENABLED = "com.com.daldevio.baseui.data.light_enabled"
        const val DATA_LIGHT_COLOR = "com.daldevio.baseui.data.light_color"
        const val DATA_LIGHT_INTENSITY = "com.daldevio.baseui.data.light_intensity"
        
        // Private because only newInstance writes it and loadArguments reads it.
        private const val KEY_REQUEST_KEY = "com.daldevio.key.request_key"
        
        const val KEY_DEVICE_ID = "com.daldevio.key.device_id"
        const val KEY_LIGHTS_ON = "com.daldevio.key.lights_on"
        const val KEY_LIGHT_COLOR = "com.daldevio.key.light_color"
        const val KEY_LIGHT_INTENSITY = "com.daldevio.key.light_intensity"
    }
}
