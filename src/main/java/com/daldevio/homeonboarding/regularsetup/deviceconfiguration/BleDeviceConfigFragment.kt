/*
 * Runs the Bluetooth setup step that puts a selected diffuser onto a Wi‑Fi access point by
 * starting a foreground configuration service and reacting to the view model's LiveData. In
 * onViewCreated the view model is initialised and its flow timing started, the observers are
 * attached, and the service is launched 500 ms later with the full device and network details.
 * Later step changes restart the service with only the step. Errors open a non-cancellable
 * retry-or-leave dialog, and a result event moves to the finish screen. onStart and onStop resume
 * and stop the view model.
 */
package com.daldevio.homeonboarding.regularsetup.deviceconfiguration

import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import com.daldevio.base.R
import com.daldevio.base.analytics.DeviceSetupAbandoned
import com.daldevio.base.analytics.DiffuserConfigurationScreenEvent
import com.daldevio.base.analytics.DiffuserSetupVersion
import com.daldevio.base.analytics.LeaveDiffuserSetupScreenEvent
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.baseui.dialog.LeaveOnboardingDialog
import com.daldevio.homeonboarding.regularsetup.api.BleDeviceConfigService
import com.daldevio.homeonboarding.regularsetup.api.BleDeviceConfigServiceArgs
import com.daldevio.homeonboarding.regularsetup.api.OnboardingResultEnum as OnboardingResult
import com.daldevio.homeonboarding.regularsetup.base.BaseRegularSetupFragment
import org.koin.androidx.viewmodel.ext.android.viewModel
import unnamed.AnimationType
import unnamed.ConfigResultEvent
import unnamed.ConfigStep
import unnamed.ConnectionType
import unnamed.DeviceConfigViewModel
import unnamed.DiffuserSelection
import unnamed.FragmentBleDeviceConfigBinding
import unnamed.IndicatorType
import unnamed.UnhandledEventObserver
import unnamed.WifiAccessPoint

class BleDeviceConfigFragment : BaseRegularSetupFragment<DeviceConfigViewModel>() {

    companion object {
        /**
         * The access point is carried in the arguments bundle, which Android keeps across fragment
         * recreation.
         */
        fun newInstance(wifiAccessPoint: WifiAccessPoint): BleDeviceConfigFragment {
            val fragment = BleDeviceConfigFragment()
            val args = Bundle()
            args.putParcelable("com.daldevio.android.extra.wifi_ap", wifiAccessPoint)
            fragment.arguments = args

            return fragment
        }
    }

    override val viewModel: DeviceConfigViewModel by viewModel()

    /**
     * This value is also the screen name passed to startFlow and stopFlow, so both calls refer to
     * the same flow.
     */
    private val stepKey = "connecting_to_wifi"
    private lateinit var binding: FragmentBleDeviceConfigBinding

    override val screenName: String
        get() = stepKey

    /**
     * Automatic analytics are off; screen events are logged by hand through
     * viewModel.logScreenEvent.
     */
    override fun isAnalyticsEnabled(): Boolean = false

    /**
     * Runs only from the leave dialog's confirm callback: it logs the abandonment, stops the
     * service, leaves for the get-ready screen and closes the flow timing.
     */
    private fun handleLeaveOnboarding() {
        viewModel.analyticsRepository.logEvent(
            event = DeviceSetupAbandoned(
                setupVersion = DiffuserSetupVersion.LEGACY
            )
        )
        setAnalyticsAttribute("leave_onboarding", true)
        stopConfigService()
        popToGetReady()
        viewModel.stopFlow(screenName)
    }

    /**
     * This is the first launch, and the only one that gives the service the access point and the
     * device entity; later launches carry just a step.
     */
    private fun startDelayedConfig() {
        startConfigService(setupViewModel.diffuserSelection, viewModel.wifiAccessPoint)
    }

    /**
     * The observers are bound to viewLifecycleOwner, so they detach when the view is destroyed and
     * attach again on a new view.
     */
    private fun observeViewModel() {
        viewModel.errorLiveData.observe(viewLifecycleOwner, UnhandledEventObserver(::onConfigStepAndErrorChanged))
        viewModel.stepLiveData.observe(viewLifecycleOwner, UnhandledEventObserver(::onConfigStepChanged))
        viewModel.resultLiveData.observe(viewLifecycleOwner, UnhandledEventObserver(::onDeviceConfigResult))
    }

    /**
     * The first element is the failed step that the retry button hands back, and the second is an
     * optional message for the dialog.
     */
    private fun onConfigStepAndErrorChanged(configStepAndErrorMsgPair: Pair<ConfigStep, String?>) {
        showConfigFailedDialog(configStepAndErrorMsgPair.first, configStepAndErrorMsgPair.second)
    }

    /**
     * Restarts the service with this step and without network or device data.
     */
    private fun onConfigStepChanged(configStep: ConfigStep) {
        startConfigServiceForStep(configStep)
    }

    /**
     * Example: canNavigateBack false stops the service and uses a horizontal slide; true leaves
     * the service running and uses no animation.
     */
    private fun onDeviceConfigResult(event: ConfigResultEvent) {
        val animationType = if (!event.canNavigateBack) {
            stopConfigService()
            AnimationType.ANIM_SLIDE_HORIZONTAL
        } else {
            AnimationType.ANIM_NONE
        }

        // The device model comes from the selected diffuser's model code, turned into a string or
        // null, and its hardware version.
        navigateToFinishOnboarding(
            event.result,
            event.deviceId,
            viewModel.wifiAccessPoint,
            setupViewModel.diffuserSelection.diffuser.let { DiffuserModel.fromModelCodeAndHwVersion(it.model?.toString(), it.hwVersion) },
            animationType
        )

        // Flow timing closes only after the navigation request, on both branches.
        viewModel.stopFlow(screenName)
    }

    /**
     * The failed step is handed to the view model unchanged.
     */
    private fun retryConfigStep(x: ConfigStep, di: DialogInterface, i: Int) {
        viewModel.retryStep(x)
        di.dismiss()
    }

    /**
     * Leaving does not navigate here; it only reports a network error to the view model.
     */
    private fun onLeaveConfigClicked(di: DialogInterface, i: Int) {
        viewModel.reportNetworkError()
        di.dismiss()
    }

    /**
     * Runs from the show listener because AlertDialog creates its buttons only when shown, and
     * getButton returns null before that.
     */
    private fun tintNegativeButtonError(dialog: AlertDialog, di: DialogInterface) {
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
            .setTextColor(ContextCompat.getColor(requireContext(), R.color.error))
    }

    private fun navigateToFinishOnboarding(
        result: OnboardingResult,
        deviceId: String?,
        wifiAccessPoint: WifiAccessPoint,
        deviceType: DiffuserModel,
        animationType: AnimationType
    ) {
        val fragment = FinishOnboardingFragment.newInstance(
            result,
            deviceId,
            wifiAccessPoint,
            deviceType,
            setupViewModel.connectionType == ConnectionType.WIFI
        )
        // With no parent base fragment nothing is shown; allowStateLoss lets the transaction
        // commit even after the state is saved.
        parentBaseFragment?.showChildFragment(fragment, addToBackStack = true, allowStateLoss = true, animationType = animationType)
    }

    /**
     * The app must have a launch intent, or the non-null assertion throws; the three step labels
     * travel as a Triple.
     */
    private fun startConfigServiceForStep(currentStep: ConfigStep?) {
        val args = BleDeviceConfigServiceArgs(
            requireContext().packageManager.getLaunchIntentForPackage(requireContext().packageName)!!,
            Triple(
                getString(R.string.fragment_bluetooth_device_configuration_step_1),
                getString(R.string.fragment_bluetooth_device_configuration_step_2),
                getString(R.string.fragment_bluetooth_device_configuration_step_3)
            ),
            setupViewModel.connectionType == ConnectionType.WIFI,
            configStepEnum = currentStep
        )
        val intent = BleDeviceConfigService.createIntentWithArgs(requireContext(), args)
        // ContextCompat uses startForegroundService on API 26 and above and startService below.
        ContextCompat.startForegroundService(requireContext(), intent)
    }

    private fun showConfigFailedDialog(currentStep: ConfigStep, errorMsg: String?) {
        // The cause line is filled and made visible only for a non-null message; otherwise it
        // keeps the layout's own visibility.
        val dialogView = layoutInflater.inflate(R.layout.dialog_backend_request_failed, null).apply {
            findViewById<TextView>(R.id.txt_failure_cause)!!.apply {
                if (errorMsg != null) {
                    text = getString(
                        R.string.dialog_backend_request_failure_cause,
                        errorMsg
                    )
                    setVisibility(View.VISIBLE)
                }
            }
        }
        // Because the dialog is not cancellable, back or an outside tap cannot dismiss it; only
        // retry or leave closes it.
        val dialog = AlertDialog.Builder(requireContext())
            .setTitle(R.string.global_uh_oh)
            .setView(dialogView)
            .setPositiveButton(R.string.global_try_again) { di, i -> retryConfigStep(currentStep, di, i) }
            .setNegativeButton(R.string.global_leave) { di, i -> onLeaveConfigClicked(di, i) }
            .setCancelable(false)
            .create()

        dialog.setOnShowListener { di -> tintNegativeButtonError(dialog, di) }
        dialog.show()
    }

    /**
     * Returning true consumes the back press. The leave screen event is logged at once, but the
     * setup ends only if the dialog's callback runs.
     */
    override fun onBackPressed(): Boolean {
        LeaveOnboardingDialog
            .newInstance {
                handleLeaveOnboarding()
            }
            .show(parentFragmentManager, LeaveOnboardingDialog::class.java.simpleName)
        viewModel.logScreenEvent(
            LeaveDiffuserSetupScreenEvent(
                flow = setupViewModel.analyticsFlow,
                DiffuserSetupVersion.LEGACY
            )
        )

        return true
    }

    private fun startConfigService(
        deviceConfigEntity: DiffuserSelection,
        wifiAccessPoint: WifiAccessPoint?
    ) {
        // rssi is parsed from text: "-60" gives -60, and a non-numeric value such as "abc" gives
        // 0.
        val args = BleDeviceConfigServiceArgs(
            requireContext().packageManager.getLaunchIntentForPackage(requireContext().packageName)!!,
            Triple(
                getString(R.string.fragment_bluetooth_device_configuration_step_1),
                getString(R.string.fragment_bluetooth_device_configuration_step_2),
                getString(R.string.fragment_bluetooth_device_configuration_step_3)
            ),
            setupViewModel.connectionType == ConnectionType.WIFI,
            // The password and manual-network screens hand on the entered password without the secured flag; the
            // configuration sends a password only for a secured access point.
            wifiAccessPoint?.let { com.daldevio.homeonboarding.common.WifiAccessPoint(it.ssid, it.password, it.isSecured || it.password != null, it.rssi.toIntOrNull() ?: 0) },
            BleDeviceConfigEntity().apply { deviceDetails = deviceConfigEntity.diffuser; deviceLabel = deviceConfigEntity.label }
        )

        BleDeviceConfigService
            .createIntentWithArgs(requireContext(), args)
            .apply { ContextCompat.startForegroundService(requireContext(), this) }
    }

    /**
     * Uses a plain intent for the service class, so it stops the service whichever arguments
     * started it.
     */
    private fun stopConfigService() {
        requireContext().stopService(BleDeviceConfigService.createIntent(requireContext()))
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated without a parent; the view model set on the binding feeds the layout's data
        // bindings.
        binding = FragmentBleDeviceConfigBinding.inflate(inflater)
        binding.setViewModel(viewModel)
        return binding.root
    }

    override fun onStart() {
        super.onStart()
        viewModel.resume()
    }

    override fun onStop() {
        viewModel.stop()
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupActionBar(IndicatorType.INDICATOR_NONE, getString(R.string.title_connect_pura_to_wifi))

        val setupVersion = DiffuserSetupVersion.LEGACY
        val screenEvent = DiffuserConfigurationScreenEvent(setupViewModel.analyticsFlow , setupVersion)
        // The view model is initialised only when the diffuser's MAC address is known; the flow
        // and screen logging below still run without it.
        setupViewModel.diffuserSelection.diffuser.deviceMacAddress?.let { selectedDiffuser ->
            viewModel.init(selectedDiffuser , screenEvent , setupViewModel.analyticsFlow)
        }
        viewModel.startFlow(screenName, startTimestamp)
        viewModel.logScreenEvent(screenEvent)
        reportScreenAppeared(true)
        // Shows onboarding progress as 90.
        setOnboardingProgress(90)

        observeViewModel()

        // Start the configuration after a short delay
        Handler(Looper.getMainLooper()).postDelayed({
            // The runnable is not cancelled, so the view check keeps the service from starting
            // when the view is gone after the 500 ms delay.
            if (this.view != null) startDelayedConfig()
        }, 500)

        viewModel.logScreenEvent(DiffuserConfigurationScreenEvent(setupViewModel.analyticsFlow , setupVersion))
    }
}
