/*
 * Shows the Wi-Fi networks visible to a diffuser being set up over BLE and sends the user's choice
 * on to a connection attempt, a password screen or manual entry. The view model publishes list
 * size changes, password requests and saved credentials as events. observeViewModel turns them
 * into adapter notifications, a child screen, or either a connect-automatically dialog or a fresh
 * network scan. Every scan and connection request reads the selected diffuser from setupViewModel
 * and passes analyticsScreen as its source. A bottom sheet with device details opens and closes
 * through onDeviceInfoClicked, and its arrow icon follows the sheet state.
 */
package com.daldevio.homeonboarding.regularsetup.selectnetwork

import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.clearFragmentResult
import androidx.fragment.app.setFragmentResultListener

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.daldevio.base.analytics.AddNetworkManuallyTapped
import com.daldevio.base.analytics.AttemptToConnectToWiFi
import com.daldevio.base.analytics.ConnectToWiFiAutomaticallyScreenEvent
import com.daldevio.base.analytics.ConnectToWiFiScreenEvent
import com.daldevio.base.analytics.DiffuserSetupVersion

import org.koin.androidx.viewmodel.ext.android.viewModel

import unnamed.AnimationType
import com.daldevio.base.R
import unnamed.ConnectAutomaticallyArgs
import unnamed.DeviceDetails
import unnamed.DeviceInfoPresenter
import unnamed.DialogResult
import unnamed.EnterNetworkPasswordArgs
import unnamed.IndicatorType
import unnamed.NetworkListAdapter
import unnamed.PermissionRequester
import unnamed.SelectNetworkBleFragmentBinding
import unnamed.SelectNetworkBleViewModel
import unnamed.SelectNetworkItemViewModel
import unnamed.UnhandledEventObserver
import unnamed.WiFiConnectionAttemptData
import unnamed.WifiAccessPoint

/**
 * Both the layout binding and NetworkListAdapter are given this instance, so the overrides below
 * are where their taps arrive.
 */
class SelectNetworkBleFragment : BaseNetworkSetupFragment<SelectNetworkBleViewModel>(), DeviceInfoPresenter,
    PermissionRequester.PermissionResultCallback {
    private lateinit var binding: SelectNetworkBleFragmentBinding
    private lateinit var adapter: NetworkListAdapter
    private lateinit var sheetBehavior: BottomSheetBehavior<*>
    /**
     * Assigned only in onViewCreated; reading it before then throws
     * UninitializedPropertyAccessException, and every scan and connection path reads it.
     */
    private lateinit var analyticsScreen: ConnectToWiFiScreenEvent

    override val viewModel: SelectNetworkBleViewModel by viewModel()

    override val screenName = "select_network"

    /**
     * Starts the scan through onScanRequested, while other scans go through checkConnection. The
     * non-null assertions throw if the selected diffuser has no MAC address or firmware version.
     */
    override fun onSetupCompleted() {
        viewModel.onScanRequested(
            deviceBleMacAddress = setupViewModel.diffuserSelection.label,
            deviceMacAddress = setupViewModel.diffuserSelection.diffuser.deviceMacAddress!!,
            fwVersion = setupViewModel.diffuserSelection.diffuser.fwVersion!!,
            source = analyticsScreen
        )
    }

    /**
     * Every row tap is logged as Method.SAVED and uses the access point held by that row's item
     * view model.
     */
    override fun onItemClicked(selectNetworkItemViewModel: SelectNetworkItemViewModel) {
        viewModel.handleConnectionAttempt(
            WiFiConnectionAttemptData(
                setupViewModel.diffuserSelection.diffuser.deviceMacAddress!!,
                selectNetworkItemViewModel.accessPoint,
                analyticsScreen,
                setupViewModel.analyticsFlow,
                AttemptToConnectToWiFi.Method.SAVED
            )
        )
    }

    /**
     * Each of the first three non-null assertions throws if that detail is missing, and the
     * attributes after it are then not recorded.
     */
    private fun storeDeviceDetails(deviceDetails: DeviceDetails) {
        setAnalyticsAttribute("device_id", deviceDetails.deviceMacAddress!!)
        setAnalyticsAttribute("hw_version", deviceDetails.hwVersion!!)
        setAnalyticsAttribute("fw_version", deviceDetails.fwVersion!!)
        setAnalyticsAttribute("operating_env", deviceDetails.operatingEnv.abbreviation)
    }

    override fun onAddNetworkManuallyClicked() {
        // The event is logged even when parentBaseFragment is null and no screen is shown.
        viewModel.logEvent(AddNetworkManuallyTapped(analyticsScreen))
        parentBaseFragment?.showChildFragment(
            AddNetworkManuallyFragment.newInstance(),
            true,
            animationType = AnimationType.ANIM_SLIDE_HORIZONTAL
        )
    }

    /**
     * The first value is the number of rows to drop and the second is the number of rows now
     * present. For example, (5, 3) removes rows 0 to 4 and then inserts rows 0 to 2.
     */
    private fun updateListSizes(sizes: Pair<Int, Int>) {
        // RecyclerView adapter notifications must run on the main thread, so they are posted
        // there. Notifying a removal and then an insertion avoids computing a diff between the old
        // list and the new one.
        requireActivity().runOnUiThread {
            adapter.notifyItemRangeRemoved(0, sizes.first)
            adapter.notifyItemRangeInserted(0, sizes.second)
        }
    }

    private fun setupBottomSheet() {
        sheetBehavior = BottomSheetBehavior.from(binding.bottomSheetLayout)

        sheetBehavior.addBottomSheetCallback(object: BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                // Only the fully expanded and collapsed states change the arrow. Dragging,
                // settling and other states leave the current icon in place.
                when (newState) {
                    BottomSheetBehavior.STATE_EXPANDED -> {
                        binding.expandArrow.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.ic_expand_less))
                    }
                    BottomSheetBehavior.STATE_COLLAPSED -> {
                        binding.expandArrow.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.ic_expand_more))
                    }
                    else -> { }
                }
            }
            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                // Do nothing
            }
        })
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = SelectNetworkBleFragmentBinding.inflate(inflater)
        // The layout binds to the view model and uses this fragment as presenter for its click
        // handlers.
        binding.setViewModel(viewModel)
        binding.setPresenter(this)
        binding.deviceDetails = setupViewModel.diffuserSelection.diffuser

        return binding.root
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // Passes the result to PermissionRequester, with this fragment as the
        // PermissionResultCallback target.
        PermissionRequester.handlePermissionResult(
            this,
            requestCode,
            permissions,
            grantResults
        )
    }

    override fun onStart() {
        super.onStart()
        //If storedAP is unhandled, start new scan
        val storedAP = viewModel.savedCredentials.value
        // A scan starts only if all four checks hold. A null savedCredentials value, a running
        // connection check or a non-empty list all skip it.
        if (!viewModel.connectionCheckRunning &&
            viewModel.items.isEmpty() &&
            storedAP != null &&
            !storedAP.hasBeenHandled
        ) {
            startNetworkScan()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupActionBar(IndicatorType.INDICATOR_BACK, getString(R.string.title_connect_pura_to_wifi))
        reportScreenAppeared(true)
        storeDeviceDetails(setupViewModel.diffuserSelection.diffuser)
        setContentVisible(true)
        // Progress is given in percent.
        setOnboardingProgress(60)

        // The adapter must exist before observeViewModel runs, because updateListSizes notifies
        // it. The sheet must also be set up before onDeviceInfoClicked can read sheetBehavior.
        setupRecyclerView()
        setupBottomSheet()
        setupManualNetworkLink(view)
        observeViewModel()
        analyticsScreen = ConnectToWiFiScreenEvent(setupViewModel.analyticsFlow, DiffuserSetupVersion.LEGACY)
        viewModel.logScreenEvent(analyticsScreen)
    }

    override fun onDeviceInfoClicked() {
        // Only the expanded state collapses the sheet. Any other state expands it and records that
        // device info was shown.
        if (sheetBehavior.state == BottomSheetBehavior.STATE_EXPANDED) {
            sheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
        }
        else {
            setAnalyticsAttribute("device_info_shown", true)
            sheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
        }
    }

    private fun observeViewModel() {
        viewModel.itemsCountChanges.observe(viewLifecycleOwner, UnhandledEventObserver { sizes ->
            updateListSizes(sizes)
        })
        viewModel.passwordRequests.observe(viewLifecycleOwner, UnhandledEventObserver { accessPoint ->
            openEnterPassword(accessPoint)
        })
        // This observer runs on every emission, not just unhandled ones. When contentIfNotHandled
        // yields no access point, because there is none or it was already consumed, a scan starts
        // instead of the dialog.
        viewModel.savedCredentials.observe(viewLifecycleOwner) { event ->
            val storedAP = event.contentIfNotHandled
            if (storedAP != null) {
                showConnectAutomaticallyDialog(storedAP)
            }
            else {
                startNetworkScan()
            }
        }
    }

    private fun setupManualNetworkLink(view: View) {
        val clickableSpan: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                onAddNetworkManuallyClicked()
            }
        }

        val colorSpan = ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.global_text_link))
        val text = getString(R.string.fragment_select_network_manual_network_text)
        val string = SpannableString(text)
        // Both spans cover the whole string, so the entire text acts as the link.
        // LinkMovementMethod is what lets a ClickableSpan receive taps.
        string.setSpan(clickableSpan, 0, text.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        string.setSpan(colorSpan, 0, text.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

        val manualNetwork = view.findViewById<TextView>(R.id.manual_network_text)!!
        manualNetwork.text = string
        manualNetwork.movementMethod = LinkMovementMethod.getInstance()
    }

    private fun setupRecyclerView() {
        adapter = NetworkListAdapter(this, viewModel.items)
        binding.networkList.adapter = adapter
        binding.swipeRefresh.setOnRefreshListener {
            setAnalyticsAttribute("pull_to_refresh", true)
            startNetworkScan()
            // The refresh spinner is cleared at once and does not wait for the scan to finish.
            binding.swipeRefresh.isRefreshing = false
        }
        binding.swipeRefresh.setColorSchemeResources(R.color.global_text_primary_new)
    }

    private fun showConnectAutomaticallyDialog(wifiAccessPoint: WifiAccessPoint) {
        setAnalyticsAttribute("stored_ap_popup_shown", true)
        // The listener is registered on the same fragment manager the dialog is shown in, and
        // before the dialog is shown, so the result is delivered here. Registering again with the
        // same key replaces the earlier listener.
        setFragmentResultListener(RK_CONNECT_AUTOMATICALLY) { _, data ->
            val dialogResult = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // API 33 and later use the type-safe getParcelable. Older versions cast, so a
                // missing or non-DialogResult value becomes null.
                data.getParcelable("com.daldevio.android.data.result", DialogResult::class.java)
            } else {
                @Suppress("DEPRECATION")
                data.getParcelable<Parcelable>("com.daldevio.android.data.result") as? DialogResult
            }
            // Any result other than CONFIRM, including null, falls through to a new scan.
            if (dialogResult == DialogResult.CONFIRM) {
                setAnalyticsAttribute("stored_ap_connect", true)
                viewModel.handleConnectionAttempt(
                    WiFiConnectionAttemptData(
                        setupViewModel.diffuserSelection.diffuser.deviceMacAddress!!,
                        wifiAccessPoint,
                        analyticsScreen,
                        setupViewModel.analyticsFlow,
                        AttemptToConnectToWiFi.Method.SAVED
                    )
                )
            }
            else {
                setAnalyticsAttribute("stored_ap_scan_selected", true)
                startNetworkScan()
            }
            // Clearing the stored result stops it from being delivered again to a later listener
            // with this key.
            clearFragmentResult(RK_CONNECT_AUTOMATICALLY)
        }
        ConnectAutomaticallyDialogFragment.newInstance(ConnectAutomaticallyArgs(wifiAccessPoint.ssid, RK_CONNECT_AUTOMATICALLY))
            .show(parentFragmentManager, ConnectAutomaticallyDialogFragment::class.java.simpleName)
        viewModel.logScreenEvent(ConnectToWiFiAutomaticallyScreenEvent(
            setupViewModel.analyticsFlow, DiffuserSetupVersion.LEGACY))
    }

    private fun openEnterPassword(accessPoint: WifiAccessPoint) {
        // The password screen receives only the SSID and signal strength, not the whole access
        // point.
        val args = EnterNetworkPasswordArgs(accessPoint.ssid, accessPoint.rssi)
        parentBaseFragment?.showChildFragment(
            EnterPasswordFragment.newInstance(args),
            true,
            animationType = AnimationType.ANIM_SLIDE_HORIZONTAL
        )
    }

    private fun startNetworkScan() {
        // Uses checkConnection rather than onScanRequested, with the same diffuser fields. It
        // throws if the MAC address or firmware version is null.
        viewModel.checkConnection(
            deviceBleMacAddress = setupViewModel.diffuserSelection.label,
            deviceMacAddress = setupViewModel.diffuserSelection.diffuser.deviceMacAddress!!,
            fwVersion = setupViewModel.diffuserSelection.diffuser.fwVersion!!,
            source = analyticsScreen
        )
    }

    companion object {
        fun newInstance(): SelectNetworkBleFragment {
            return SelectNetworkBleFragment()
        }
        /**
         * The same key is used for the listener, the dialog arguments and clearing the result. All
         * three must match for the dialog's answer to be delivered and then cleared.
         */
        private const val RK_CONNECT_AUTOMATICALLY = "com.daldevio.android.request_key.connect_automatically"
    }
}
