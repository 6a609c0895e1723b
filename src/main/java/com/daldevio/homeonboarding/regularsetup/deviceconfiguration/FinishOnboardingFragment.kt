/*
 * Shows the final result screen of the legacy diffuser setup and routes the user onward from it.
 * The fragment binds itself as presenter, and binds the view model, into the layout. It then
 * reacts to three one-shot view model events: going back to the get-ready step, returning to
 * network selection with cleared credentials, or opening the device onboarding flow. Back and home
 * presses go through runIfSafe, so outside a Wi-Fi reset they show a leave dialog whose
 * confirmation logs abandonment and finishes the step. Each start stops the BLE configuration
 * service, and the fragment's arguments are built by newInstance.
 */
package com.daldevio.homeonboarding.regularsetup.deviceconfiguration

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import com.daldevio.base.analytics.DeviceSetupAbandoned
import com.daldevio.base.analytics.DiffuserSetupVersion
import com.daldevio.base.analytics.OnboardingResultScreenEvent
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.baseui.dialog.LeaveOnboardingDialog
import com.daldevio.homeonboarding.regularsetup.api.BleDeviceConfigService
import com.daldevio.homeonboarding.regularsetup.api.OnboardingResultEnum as OnboardingResult
import com.daldevio.homeonboarding.regularsetup.base.BaseRegularSetupFragment
import com.daldevio.homeonboarding.regularsetup.selectnetwork.SelectNetworkBleFragment
import org.koin.androidx.viewmodel.ext.android.viewModel
import unnamed.FinishOnboardingContract
import unnamed.FinishOnboardingViewModel
import unnamed.FragmentFinishOnboardingBinding
import unnamed.IndicatorType
import unnamed.UnhandledEventObserver
import unnamed.WifiAccessPoint

class FinishOnboardingFragment :
    BaseRegularSetupFragment<FinishOnboardingViewModel>(),
    FinishOnboardingContract {
    override val viewModel: FinishOnboardingViewModel by viewModel()
    override val screenName = "onboarding_result"
    private lateinit var binding: FragmentFinishOnboardingBinding

    /**
     * Always returns true, so this fragment consumes every back press even when runIfSafe only
     * shows the leave dialog.
     */
    override fun onBackPressed(): Boolean {
        runIfSafe { onBackConfirmed() }
        return true
    }

    override fun finish() {
        // Marks this as the last step in analytics, then asks the host, if one is attached, to
        // close the whole regular setup; with no host nothing closes.
        setAnalyticsAttribute("last", true)
        getHost2()?.closeRegularSetup()
    }

    override fun onContinueClicked() {
        viewModel.onContinueClicked()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        binding = FragmentFinishOnboardingBinding.inflate(inflater).apply {
            viewModel = this@FinishOnboardingFragment.viewModel
            presenter = this@FinishOnboardingFragment
        }
        return binding.root
    }

    override fun onOptionsItemSelected(item: MenuItem) =
        when (item.itemId) {
            // Home is reported as handled in both branches of runIfSafe, whether onHomeConfirmed
            // ran or the leave dialog was shown.
            android.R.id.home -> runIfSafe { onHomeConfirmed() }.let { true }
            else -> false
        }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so the BLE configuration service does not keep running behind the
        // result screen.
        requireContext().stopService(BleDeviceConfigService.createIntent(requireContext()))
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)

        // A successful setup gets no navigation indicator; any other result gets the discard
        // indicator.
        setupActionBar(
            indicatorType = if (viewModel.getSetupSucceeded().get()) IndicatorType.INDICATOR_NONE else IndicatorType.INDICATOR_DISCARD,
        )

        reportScreenAppeared(true)
        setContentVisible(false)

        observeViewModel()
        viewModel.logScreenEvent(
            OnboardingResultScreenEvent(setupViewModel.analyticsFlow, DiffuserSetupVersion.LEGACY),
        )
    }

    private fun onBackConfirmed() {
        popToGetReady()
    }

    private fun onHomeConfirmed() {
        setAnalyticsAttribute("abandoned", true)
        // Unlike finish, this path clears the device setup state in the view model before asking
        // the host to close the setup.
        viewModel.clearDeviceSetup()
        getHost2()?.closeRegularSetup()
    }

    private fun observeViewModel() {
        // Each observer is tied to the view lifecycle and wrapped in UnhandledEventObserver, so
        // the observers are registered again each time the view is recreated.
        viewModel.navigateEventLive.observe(viewLifecycleOwner, UnhandledEventObserver { onPowerChanged(it) })
        viewModel.reenterCredentialsEventLive.observe(viewLifecycleOwner, UnhandledEventObserver { onReenterNetwork() })
        viewModel.addScentsEventLive.observe(viewLifecycleOwner, UnhandledEventObserver { onDeviceResultReady() })
    }

    private fun onPowerChanged(isPowerOn: Boolean) {
        popToGetReady()
    }

    private fun onReenterNetwork() {
        // The attribute records whether credentials were saved before clearCredentials wipes them,
        // so the order of these two steps matters.
        setAnalyticsAttribute("reenter_network_credentials", setupViewModel.isCredentialsSaved())

        setupViewModel.clearCredentials()

        with(parentFragmentManager) {
            // Flag 0 pops the entries above the SelectNetworkBleFragment entry but keeps that
            // entry, which returns the user to network selection; if no entry has that name,
            // nothing is popped.
            popBackStack(SelectNetworkBleFragment::class.java.simpleName, 0)
        }
    }

    private fun onDeviceResultReady() {
        // The id is read once, so the null check and the hand-off below use the same value.
        val deviceId = viewModel.deviceId

        when {
            // With an id, the flow continues in device onboarding with the device type and the
            // flow start time; without one, the result falls back to RESULT_FAILURE_UNKNOWN.
            deviceId != null -> getHost2()?.openDeviceOnboardingFlow(
                deviceId,
                viewModel.deviceType,
                setupViewModel.flowStartTime,
            )
            else -> viewModel.applyOnboardingResult(OnboardingResult.RESULT_FAILURE_UNKNOWN)
        }
    }

    /**
     * The dialog is shown in the child fragment manager and tagged with its class name; only its
     * confirm callback leads to onLeaveConfirmed.
     */
    fun showLeaveDialog() = LeaveOnboardingDialog.newInstance { onLeaveConfirmed() }.show(
        childFragmentManager,
        LeaveOnboardingDialog::class.java.simpleName,
    )

    private fun onLeaveConfirmed() {
        viewModel.analyticsRepository.logEvent(
            DeviceSetupAbandoned(DiffuserSetupVersion.LEGACY, viewModel.deviceId.orEmpty()),
        )
        setAnalyticsAttribute("leave_onboarding", true)
        // The abandonment event and the attribute are both recorded before finishStep leaves the
        // screen.
        finishStep()
    }

    // Runs the action only when Wi-Fi is being reset; otherwise asks the user before leaving.
    fun runIfSafe(action: () -> Unit) = when {
        !viewModel.isResetWifi() -> showLeaveDialog()
        else -> action()
    }

    companion object {
        /**
         * The result and the access point are stored under their class simple names, and the other
         * values under explicit extra keys; a null deviceId is stored as null.
         */
        fun newInstance(result: OnboardingResult, deviceId: String?, wifiAccessPoint: WifiAccessPoint, deviceType: DiffuserModel, resetWifi: Boolean) =
            FinishOnboardingFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(OnboardingResult::class.java.simpleName, result)
                    putString("com.daldevio.android.extra.device_id", deviceId)
                    putParcelable(WifiAccessPoint::class.java.simpleName, wifiAccessPoint)
                    putSerializable("com.daldevio.android.extra.device_type", deviceType)
                    putBoolean("com.daldevio.android.extra.reset_wifi", resetWifi)
                }
            }
    }
}
