/*
 * Collects a typed network name and starts connecting the selected diffuser to Wi-Fi during
 * network setup. When the view is created it builds one screen event bound to the shared setup
 * analytics flow, sets the action bar and progress, and logs that event. On connect, the same
 * event, the flow and the diffuser MAC address go to the view model together with the typed name.
 * onSetupCompleted only asks the view model to subscribe.
 */
package com.daldevio.homeonboarding.regularsetup.selectnetwork

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.daldevio.base.analytics.DefaultScreenViewedEvent
import com.daldevio.base.analytics.DiffuserSetupVersion
import com.daldevio.base.analytics.EnterWiFiCredentialsManualScreenEvent
import com.daldevio.base.utility.hideKeyboard
import org.koin.android.ext.android.getKoinScope
import org.koin.viewmodel.resolveViewModel
import unnamed.AddNetworkManuallyListener
import unnamed.AddNetworkManuallyViewModel
import unnamed.FragmentAddNetworkManuallyBinding
import unnamed.IndicatorType
import com.daldevio.base.R

class AddNetworkManuallyFragment : BaseNetworkSetupFragment<AddNetworkManuallyViewModel>(), AddNetworkManuallyListener {
    companion object {
        fun newInstance(): AddNetworkManuallyFragment {
            return AddNetworkManuallyFragment()
        }
    }

    lateinit var binding: FragmentAddNetworkManuallyBinding
    /**
     * Resolved lazily from this fragment's viewModelStore through Koin, without synchronization,
     * so it is main-thread only.
     */
    override val viewModel: AddNetworkManuallyViewModel by lazy(LazyThreadSafetyMode.NONE) {
        resolveViewModel(
            AddNetworkManuallyViewModel::class,
            viewModelStore,
            extras = defaultViewModelCreationExtras,
            qualifier = null,
            scope = getKoinScope(),
            parameters = null
        )
    }
    override val screenName: String = "add_network_manually"

    /**
     * Assigned in onViewCreated. Reading it earlier throws UninitializedPropertyAccessException,
     * so onConnectClicked relies on the view having been created.
     */
    lateinit var analyticsScreen: DefaultScreenViewedEvent

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The event carries the shared flow, so this screen's analytics match the rest of the
        // network setup flow.
        analyticsScreen = EnterWiFiCredentialsManualScreenEvent(setupViewModel.analyticsFlow, DiffuserSetupVersion.LEGACY)

        setupActionBar(IndicatorType.INDICATOR_BACK, getString(R.string.title_connect_pura_to_wifi))
        reportScreenAppeared(true)
        setOnboardingProgress(75)

        viewModel.logScreenEvent(analyticsScreen)
    }

    /**
     * Needs a non-null network name and a non-null diffuser MAC address, or the non-null
     * assertions below throw before connect is called.
     */
    override fun onConnectClicked() {
        // The keyboard is hidden before connecting so it does not cover the screen while the
        // connection runs.
        hideKeyboard(view)

        // The SSID is the network name typed on this screen.
        val ssid = viewModel.networkName.get()!!

        // The same screen event and flow are passed into connect, so its analytics use this
        // screen's context.
        viewModel.connect(ssid, analyticsScreen, setupViewModel.analyticsFlow, setupViewModel.diffuserSelection.diffuser.deviceMacAddress!!)
    }

    override fun onSetupCompleted() {
        // Forwarded to the view model as is, and no navigation happens here.
        viewModel.subscribe()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentAddNetworkManuallyBinding.inflate(inflater)

        binding.viewModel = viewModel
        // The layout reaches onConnectClicked and onSetupCompleted through this fragment as its
        // listener.
        binding.listener = this

        binding.lifecycleOwner = viewLifecycleOwner

        return binding.root
    }
}
