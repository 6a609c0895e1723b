/*
 * Shows the plug-in-for-power positioning step of the legacy diffuser setup, or skips straight
 * past it. onCreate first restores the shared setup state from the fragment arguments and logs the
 * screen event. For the WIFI and SOFT connection types it then moves on to GetReadyFragment at
 * once, and isAnalyticsEnabled turns screen analytics off for exactly those two types. Otherwise
 * the fragment binds itself as the layout's presenter and shows the step at progress 15.
 */
package com.daldevio.homeonboarding.regularsetup.deviceposition

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.daldevio.base.analytics.DiffuserPositionScreenEvent
import com.daldevio.base.analytics.DiffuserSetupVersion
import com.daldevio.homeonboarding.regularsetup.base.BaseRegularSetupFragment
import com.daldevio.homeonboarding.regularsetup.connectdevice.GetReadyFragment
import org.koin.androidx.viewmodel.ext.android.viewModel
import unnamed.AnimationType
import unnamed.ConnectionType
import unnamed.DevicePositionContract
import unnamed.DevicePositionViewModel
import unnamed.DiffuserSelection
import unnamed.FragmentDevicePositionBinding
import unnamed.IndicatorType
import com.daldevio.base.R

class DevicePositionFragment :
    BaseRegularSetupFragment<DevicePositionViewModel>(),
    DevicePositionContract {
    override val viewModel: DevicePositionViewModel by viewModel()
    override val screenName = "device_position"
    /**
     * True for any connection type other than WIFI and SOFT, for example NONE, which is the
     * default from newInstance.
     */
    override fun isAnalyticsEnabled(): Boolean =
        setupViewModel.connectionType != ConnectionType.WIFI && setupViewModel.connectionType != ConnectionType.SOFT
    private lateinit var binding: FragmentDevicePositionBinding

    override fun navigateToGetReady() {
        val fragment = GetReadyFragment.newInstance()
        // The parent base fragment, if there is one, shows GetReady with a horizontal slide; with
        // no parent nothing happens.
        parentBaseFragment?.showChildFragment(fragment, true, animationType = AnimationType.ANIM_SLIDE_HORIZONTAL)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This must run first, because the screen event and the connection type check below read
        // the state restored here.
        setupViewModel.restoreState(arguments)
        viewModel.logScreenEvent(DiffuserPositionScreenEvent(setupViewModel.analyticsFlow, DiffuserSetupVersion.LEGACY))

        // WIFI and SOFT setups skip this screen during creation, the same two types for which
        // analytics is disabled.
        if ((setupViewModel.connectionType == ConnectionType.WIFI) || (setupViewModel.connectionType == ConnectionType.SOFT)) navigateToGetReady()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View = FragmentDevicePositionBinding.inflate(inflater).also {
        binding = it
        // Binding the fragment as presenter lets the layout reach the DevicePositionContract
        // methods.
        binding.presenter = this
    }.root

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)

        setupActionBar(
            indicatorType = IndicatorType.INDICATOR_BACK,
            title = getString(R.string.title_plug_in_for_power),
        )
        setContentVisible(true)
        // This screen reports onboarding progress at 15.
        setOnboardingProgress(15)

        reportScreenAppeared(true)
    }

    companion object {
        /**
         * deviceResetType defaults to NONE, which keeps this screen in the flow instead of
         * skipping to GetReady.
         */
        fun newInstance(deviceConfigEntity: DiffuserSelection, deviceResetType: ConnectionType = ConnectionType.NONE) = DevicePositionFragment().apply {
            arguments = Bundle().apply {
                putParcelable("com.daldevio.android.extra.device_config_entity", deviceConfigEntity)
                putSerializable("com.daldevio.android.extra.device_reset_type", deviceResetType)
            }
        }
    }
}
