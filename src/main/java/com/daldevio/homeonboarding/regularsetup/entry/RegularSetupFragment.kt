/*
 * Hosts the regular setup flow as a parent fragment that owns a toolbar, a progress indicator and
 * a container for child fragments. It saves and restores the reset view model's state across the
 * fragment lifecycle. Once the view exists, it observes navigation and error events from the
 * onboarding view model. A navigation event routes to either the device reset screen or the device
 * position screen. Child screens drive the progress bar, toolbar, indicator visibility and further
 * navigation through its public methods, while errors raise a dialog that cannot be cancelled.
 */
package com.daldevio.homeonboarding.regularsetup.entry

import android.animation.ValueAnimator
import android.content.DialogInterface
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.daldevio.base.R
import com.daldevio.base.utility.dpToPx
import com.daldevio.baseui.fragment.BaseParentFragment
import com.daldevio.homeonboarding.regularsetup.deviceposition.DevicePositionFragment
import com.daldevio.homeonboarding.regularsetup.resetdevice.ResetDeviceFragment
import org.koin.androidx.viewmodel.ext.android.viewModel
import androidx.appcompat.app.AlertDialog
import unnamed.ConnectionType
import unnamed.DeviceDetails
import unnamed.DeviceResetViewModel
import unnamed.DiffuserSelection
import unnamed.FragmentRegularSetupBinding
import unnamed.HomeNavigator
import unnamed.IndicatorType
import unnamed.OnboardingViewModel
import unnamed.UnhandledEventObserver

/**
 * Entry point to the regular setup flow. This is just used to set up shared view models and deal
 * with initial routing.
 */
class RegularSetupFragment : BaseParentFragment<OnboardingViewModel, HomeNavigator>() {
    override val viewModel by viewModel<OnboardingViewModel>()
    private val setupViewModel by viewModel<DeviceResetViewModel>()

    private lateinit var binding: FragmentRegularSetupBinding
    private var progressAnimator: ValueAnimator? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate so the setup view model's state is back in place before the
        // base class's own creation step.
        setupViewModel.restoreSavedState(savedInstanceState)
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentRegularSetupBinding.inflate(inflater)
        // Hands the onboarding view model to the layout binding so the layout's bound expressions
        // can read it.
        binding.viewModel = viewModel
        return binding.root
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Writes the setup view model's state into the bundle that onCreate later passes to
        // restoreSavedState.
        setupViewModel.saveState(outState)
        super.onSaveInstanceState(outState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observers use viewLifecycleOwner, so they stop when the view is destroyed and are
        // attached again each time a new view is created.
        observeViewModel()
    }

    fun setOnboardingProgress(onboardingProgress: Int, animate: Boolean = true) {
        // Cancels any animation still running so two animators never write to the indicator at
        // once.
        progressAnimator?.cancel()
        if (animate) {
            // Animates from the indicator's current value to the target over 200 ms, for example
            // from 20 to 60, which is about 40 halfway through.
            progressAnimator = ValueAnimator.ofFloat(binding.progressIndicator.progress.toFloat(), onboardingProgress.toFloat()).apply {
                duration = 200
                addUpdateListener(::updateProgress)
            }.also {
                it.start()
            }
        } else {
            binding.progressIndicator.progress = onboardingProgress
        }
    }

    private fun updateProgress(animation: ValueAnimator) {
        // The cast to Int drops the fraction, so an animated value of 33.7 shows as 33.
        binding.progressIndicator.progress = (animation.animatedValue as Float).toInt()
    }

    private fun observeViewModel() {
        with(viewModel) {
            navigationEvents.observe(viewLifecycleOwner, UnhandledEventObserver {
                onNavigationEvent(it)
            })
            errorEvents.observe(viewLifecycleOwner, UnhandledEventObserver {
                onErrorEvent(it)
            })
        }
    }

    /**
     * The Unit payload carries no data; the route is chosen from the onboarding view model's
     * current deviceId and deviceInfo.
     */
    private fun onNavigationEvent(it: Unit) {
        // Only route when the child back stack is still empty.
        if (childFragmentManager.backStackEntryCount == 0) {
            val deviceId = viewModel.deviceId
            val deviceDetails = viewModel.deviceInfo
            // Both the ID and the details must be present to go to reset; if either is null, the
            // flow starts at device position instead.
            if (deviceId != null && deviceDetails != null) {
                navigateToResetDevice(deviceId, deviceDetails)
            } else {
                navigateToDevicePosition()
            }
        }
    }

    private fun onErrorEvent(it: Unit) {
        showErrorDialog()
    }

    fun showErrorDialog() {
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.global_uh_oh)
            .setMessage(R.string.error_something_went_wrong_try_again)
            .setPositiveButton(R.string.global_okay) { dialog, _ -> onErrorDialogConfirmed(dialog) }
            .setCancelable(false)
            .show()
    }

    private fun onErrorDialogConfirmed(dialog: DialogInterface) {
        // Pops the top entry of the hosting activity's back stack; if there is no base activity,
        // nothing is popped but the dialog is still dismissed.
        getBaseActivity()?.supportFragmentManager?.popBackStackImmediate()
        dialog.dismiss()
    }

    fun setupActionBar(
        indicatorType: IndicatorType,
        title: String?,
        logo: Drawable?
    ) {
        getBaseActivity()?.setupActionBar(indicatorType, binding.toolbarLayout.toolbar, title, logo)
    }

    fun navigateToDevicePosition() {
        val diffuserSelection = DiffuserSelection().apply {
            // Starts the position screen with a new selection holding an empty DeviceDetails.
            diffuser = DeviceDetails()
        }
        showChildFragment(DevicePositionFragment.newInstance(diffuserSelection))
    }

    fun navigateToResetDevice(deviceId: String, deviceDetailsEntity: DeviceDetails) {
        // Hiding the indicator also removes the container's top margin.
        setIndicatorVisible(false)

        // Reset over Wi-Fi when requested, otherwise use a SOFT (AP) reset
        val connectionType = if (viewModel.resetWifi) ConnectionType.WIFI else ConnectionType.SOFT

        val fragment = ResetDeviceFragment.newInstance(deviceId, deviceDetailsEntity, connectionType)
        showChildFragment(fragment)
    }

    fun setIndicatorVisible(isVisible: Boolean) {
        // The container only keeps its top margin while the progress indicator is shown
        binding.progressIndicator.visibility = if (isVisible) View.VISIBLE else View.GONE
        (binding.containerChildFragment.layoutParams as ViewGroup.MarginLayoutParams).apply {
            // Converts 8 dp to pixels, so the gap scales with screen density.
            topMargin = if (isVisible) dpToPx(8) else 0
            // Setting layoutParams again makes the view request a new layout, so the changed
            // margin takes effect.
            binding.containerChildFragment.layoutParams = this
        }
    }

    companion object {
        /**
         * Both values go into the fragment's arguments under these keys; deviceId may be null, and
         * resetWifi defaults to false.
         */
        fun newInstance(deviceId: String? = null, resetWifi: Boolean = false) =
            RegularSetupFragment().apply {
                arguments = Bundle().apply {
                    putString("com.daldevio.android.extra.device_id", deviceId)
                    putBoolean("com.daldevio.android.extra.reset_wifi", resetWifi)
                }
            }
    }
}
