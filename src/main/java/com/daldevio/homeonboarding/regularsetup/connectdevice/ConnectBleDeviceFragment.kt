package com.daldevio.homeonboarding.regularsetup.connectdevice

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.IntentSender
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import com.google.android.gms.common.api.ResolvableApiException
import com.daldevio.base.R
import com.daldevio.base.analytics.PermissionPlace
import com.daldevio.base.analytics.PermissionState
import com.daldevio.base.analytics.getAnalyticsPermissionEvent
import com.daldevio.base.entities.PermissionType
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.logging.e
import com.daldevio.base.utility.KnownPermissions
import com.daldevio.baseui.fragment.BaseParentFragment
import com.daldevio.homeonboarding.regularsetup.base.BaseRegularSetupFragment
import com.daldevio.homeonboarding.regularsetup.connectdevice.ConnectBleDeviceViewModel.ConnectStep
import com.daldevio.homeonboarding.regularsetup.deviceposition.DevicePositionFragment
import com.daldevio.homeonboarding.regularsetup.selectnetwork.SelectNetworkBleFragment
import org.koin.androidx.viewmodel.ext.android.viewModel
import androidx.appcompat.app.AlertDialog
import timber.log.Timber
import unnamed.AnimationType
import unnamed.DeviceItemViewModel
import unnamed.ConnectBleBinding
import unnamed.ConnectBleCallbacks
import unnamed.ConnectionType
import unnamed.DeviceAdapter
import unnamed.IndicatorType
import unnamed.PermissionRequester
import unnamed.UnhandledEventObserver

internal class ConnectBleDeviceFragment : BaseRegularSetupFragment<ConnectBleDeviceViewModel>(), ConnectBleCallbacks,
    PermissionRequester.PermissionResultCallback, Loggable {

    override val screenName: String = "connect_to_pura"
    override val domain: Domain = Domain.REGULARSETUP
    override val fileName: String = "ConnectBleDeviceFragment"
    /**
     * Scoped to this fragment rather than the parent or activity, so each instance of this screen
     * gets its own view model.
     */
    private val connectViewModel: ConnectBleDeviceViewModel by viewModel<ConnectBleDeviceViewModel>(
        ownerProducer = { this }
    )
    private lateinit var binding: ConnectBleBinding
    private lateinit var deviceAdapter: DeviceAdapter

    companion object {

        /**
         * These codes route results in onActivityResult, onPermissionsResult and
         * onRationaleRequired, so they must stay distinct.
         */
        private const val BLUETOOTH_PERMISSION_REQUEST = 2
        private const val LOCATION_PERMISSION_REQUEST = 3
        private const val CHECK_LOCATION_SETTINGS_REQUEST = 4
        private const val ENABLE_BLE_REQUEST = 5

        fun newInstance(previousScreenSkipped: Boolean): ConnectBleDeviceFragment {
            val fragment = ConnectBleDeviceFragment()
            val bundle = Bundle()
            // The key is a plain string literal; anything reading this flag must use exactly the
            // same text.
            bundle.putBoolean("com.daldevio.android.extra.previous_screen_skipped", previousScreenSkipped)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Returns an instance of a view model to use in the fragment.
     */
    override val viewModel: ConnectBleDeviceViewModel
        get() = connectViewModel

    /**
     * Initializes the data and UI of the fragment.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Set up the action bar configuration.
        setupActionBar(IndicatorType.INDICATOR_BACK, getString(R.string.title_connect_to_pura))

        // Additional configurations.
        reportScreenAppeared(true)
        setOnboardingProgress(30)

        // Initialize the RecyclerView.
        setupRecycler()
        // setupRecycler must run before this, because the list-update observer calls
        // deviceAdapter, which is lateinit.
        observeViewModel()
        checkPermissionsState()

        // Ready the view model.
        connectViewModel.appFlow = setupViewModel.analyticsFlow
        connectViewModel.trackScreenViewed()
    }

    /**
     * Initializes data binding objects in the screen.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Must run before onViewCreated, since setupRecycler and the observers read this lateinit
        // binding.
        binding = ConnectBleBinding.inflate(inflater)
        binding.viewModel = connectViewModel
        binding.handler = this
        // The view lifecycle stops binding updates once the view is destroyed, even if the
        // fragment itself lives on.
        binding.lifecycleOwner = viewLifecycleOwner

        return binding.root
    }

    /**
     * Defines a listener to handle activity results.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK restarts the check; a cancelled dialog leaves the current step as it is.
        if (requestCode == CHECK_LOCATION_SETTINGS_REQUEST && resultCode == Activity.RESULT_OK) {
            // The restart runs on the main thread 500 ms after the result arrives.
            Handler(Looper.getMainLooper()).postDelayed({ connectViewModel.restartConnectionCheck() }, 500L)
        }

        if (requestCode == ENABLE_BLE_REQUEST && resultCode == Activity.RESULT_OK) {
            connectViewModel.restartConnectionCheck()
        }
    }

    /**
     * Processes the results of requesting application permissions.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        PermissionRequester.handlePermissionResult(this, requestCode, permissions, grantResults)
    }

    /**
     * Processes permission request results from a compatible requester.
     */
    override fun onPermissionsResult(requestCode: Int, results: Map<String, Boolean>, allPermissionsHandled: Boolean) {
        // An empty result map counts as granted, the same answer all() gives for an empty map.
        val allGranted = if (results.isEmpty()) true else results.all { it.value }

        // Track the event of permissions granted.
        val type = if (requestCode == BLUETOOTH_PERMISSION_REQUEST) PermissionType.BLUETOOTH else PermissionType.LOCATION
        connectViewModel.analyticsRepository
            .logEvent(getAnalyticsPermissionEvent(type, PermissionState.getState(allGranted), PermissionPlace.DEVICE_SETUP))

        // Check the connection state if permissions were granted.
        if (allGranted) {
            connectViewModel.restartConnectionCheck()
        }
    }

    /**
     * Updates the step when requested permissions were denied.
     */
    override fun onRationaleRequired(requestCode: Int, results: List<String>) {
        // As above, every code other than the Bluetooth one maps to the location error.
        val step = if (requestCode == BLUETOOTH_PERMISSION_REQUEST)
            ConnectStep.ERROR_BLUETOOTH_PERMISSION_DISABLED
        else
            ConnectStep.ERROR_LOCATION_PERMISSION_DISABLED

        connectViewModel.setStep(step)
    }

    /**
     * Connects to the BLE device selected from the list.
     */
    override fun onDeviceSelected(bleDeviceEntity: DeviceItemViewModel) {
        connectViewModel.deviceSelected(bleDeviceEntity)
    }

    override fun onBackPressed(): Boolean {
        // When the previous screen was skipped, back returns to the position screen and the event
        // is consumed.
        val flag = if (connectViewModel.previousScreenSkipped) {
            navigateBackToPosition()
            true
        } else {
            super.onBackPressed()
        }

        return flag
    }

    /**
     * Performs click actions on option selections made from the options menu.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Only the home (up) button is redirected; other menu items go to the default handling.
        val flag = if (connectViewModel.previousScreenSkipped && item.itemId == android.R.id.home) {
            navigateBackToPosition()
            true
        } else {
            super.onOptionsItemSelected(item)
        }

        return flag
    }

    /**
     * Method to execute when onStart is called.
     */
    override fun onStart() {
        super.onStart()

        // Check if permissions have been granted.
        val isLocationPermitted = if (connectViewModel.step.value == ConnectStep.ERROR_LOCATION_PERMISSION_DISABLED) {
            KnownPermissions.isLocationPermitted(requireContext())
        } else false
        val isBluetoothPermitted = if (connectViewModel.step.value == ConnectStep.ERROR_BLUETOOTH_PERMISSION_DISABLED) {
            KnownPermissions.isBluetoothPermitted(requireContext())
        } else false
        if (isLocationPermitted || isBluetoothPermitted) {
            connectViewModel.checkConnectionState()
        }
    }

    /**
     * Called when the retry button has been clicked.
     */
    override fun onRetryClicked() {
        connectViewModel.retry()
    }

    /**
     * Method to observe live data objects relevant to the UI.
     */
    private fun observeViewModel() {
        // Observe any required actions from the view model.
        connectViewModel.locationResolution.observe(viewLifecycleOwner, UnhandledEventObserver { resolveLocationSettings(it) })
        connectViewModel.permissionRequest.observe(viewLifecycleOwner, UnhandledEventObserver { requestPermissions(it) })
        connectViewModel.settings.observe(viewLifecycleOwner, UnhandledEventObserver {
            // Skipped when the fragment has no context, so the settings screen is not opened.
            context?.let { PermissionRequester.openAppSettings(it) }
        })
        connectViewModel.devicesChangedLive.observe(viewLifecycleOwner, UnhandledEventObserver { notifyAdapterChanged() })
        connectViewModel.bluetoothSettings.observe(viewLifecycleOwner, UnhandledEventObserver { requestEnableBluetooth() })
        connectViewModel.deviceSelected.observe(viewLifecycleOwner, UnhandledEventObserver {
            // first holds the device details; second holds the SSID, which becomes the device
            // label.
            val details = it.first
            val ssid = it.second

            // Store the device details and label in the main view model.
            val flowVM = setupViewModel
            // Stored before navigating, so the values are already in the main view model when the
            // next screen is added.
            flowVM.diffuserSelection.diffuser = details
            flowVM.diffuserSelection.label = ssid

            // Navigate to the next screen.
            navigateToSelectNetwork()
        })
        connectViewModel.errorMessage.observe(viewLifecycleOwner, UnhandledEventObserver { showErrorDialog(it) })

        // Observe changes to the UI that require action buttons to be updated.
        connectViewModel.step.observe(viewLifecycleOwner, Observer {
            // Only SELECT_DEVICE uses the "select a diffuser" title; every other step shows the
            // connect title.
            if (it == ConnectStep.SELECT_DEVICE) {
                setupActionBar(IndicatorType.INDICATOR_BACK, getString(R.string.title_select_a_diffuser))
            } else {
                setupActionBar(IndicatorType.INDICATOR_BACK, getString(R.string.title_connect_to_pura))
            }
        })
    }

    /**
     * Called when the post-process success callback is received.
     */
    override fun onSuccess() {
        // The step is marked SUCCESSFUL before leaving, so observers see the final state.
        connectViewModel.setStep(ConnectStep.SUCCESSFUL)

        // Navigate to the next screen.
        navigateToSelectNetwork()
    }

    /**
     * Requests the permissions of the given type from the user.
     */
    private fun requestPermissions(permissionType: PermissionType) {
        val permissions = permissionType.references
        // Any type other than LOCATION uses the Bluetooth request code, so its results follow the
        // Bluetooth branches.
        PermissionRequester.requestPermissions(this, permissions, if (permissionType == PermissionType.LOCATION) {
            LOCATION_PERMISSION_REQUEST
        } else {
            BLUETOOTH_PERMISSION_REQUEST
        })
    }

    /**
     * Requests the user to enable bluetooth on their device.
     */
    private fun requestEnableBluetooth() {
        // When baseActivity is null no request is made and the step does not change.
        getBaseActivity()?.startActivityForResult(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), ENABLE_BLE_REQUEST)
    }

    /**
     * Displays a dialog with an error message.
     */
    private fun showErrorDialog(messageId: Int) {
        // Build a dialog to display the error dialog.
        val builder = AlertDialog.Builder(requireContext())
        // The dismiss listener runs however the dialog closes, including the OK button, so every
        // error leaves this screen.
        builder
            .setTitle(R.string.global_uh_oh)
            .setMessage(messageId)
            .setPositiveButton(R.string.global_okay) { dialog, _ -> dialog.dismiss() }
            .setOnDismissListener {
                // Close the fragment since an error was encountered and backtrack.
                parentFragmentManager.popBackStack()
            }
            .show()
    }

    /**
     * Resolves the location settings by attempting to open the settings view.
     */
    private fun resolveLocationSettings(resolvable: ResolvableApiException) {
        try {
            // The result returns with CHECK_LOCATION_SETTINGS_REQUEST and is handled in
            // onActivityResult.
            resolvable.startResolutionForResult(requireActivity(), CHECK_LOCATION_SETTINGS_REQUEST)
        } catch (e: IntentSender.SendIntentException) {
            // A failure is only logged; the step is not changed and no dialog is shown.
            Timber.e(this, "Start location services resolution pending intent - unable to execute request.", e)
        }
    }

    /**
     * Initializes the recycler view used for showing discovered devices.
     */
    private fun setupRecycler() {
        // Initialize the adapter and recycler view to autofill.
        deviceAdapter = DeviceAdapter(this, connectViewModel.deviceItems)
        binding.deviceList.apply {
            // Item changes do not resize the list view itself.
            this.setHasFixedSize(true)
            this.adapter = deviceAdapter
        }
    }

    /**
     * Notifies the adapter that the data set has changed.
     */
    private fun notifyAdapterChanged() {
        // notifyDataSetChanged must run on the main thread. requireActivity throws if the fragment
        // is detached.
        requireActivity().runOnUiThread {
            deviceAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Checks the permissions state for the user, so that individual errors can help by showing a resolution step.
     */
    private fun checkPermissionsState() {
        var debugStep: ConnectStep? = null

        when {
            // On Android 12 (S) and above only the Bluetooth permissions are checked; below S only
            // location is. Both checks apply only while the step is still null.
            connectViewModel.step.value == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> {
                if (!KnownPermissions.isBluetoothPermitted(requireContext())) {
                    var permanentlyDenied = false
                    // A single permanently denied permission is enough to send the user to app
                    // settings instead of asking again.
                    for (permission in PermissionType.BLUETOOTH.references) {
                        val denied = PermissionRequester.isPermanentlyDenied(requireActivity(), permission)
                        if (denied) {
                            permanentlyDenied = true
                            break
                        }
                    }

                    if (permanentlyDenied) {
                        // Permission was permanently denied, prompt the user to manually navigate to settings.
                        debugStep = ConnectStep.ERROR_BLUETOOTH_PERMISSION_DISABLED
                        // Each branch returns right after initialize, so the view model is
                        // initialized once per call.
                        connectViewModel.initialize(setupViewModel.diffuserSelection.diffuser, debugStep)
                        return
                    }

                    // Permission was denied, so the next step is just to request the permission now.
                    debugStep = ConnectStep.ERROR_BLUETOOTH_PERMISSION
                    connectViewModel.initialize(setupViewModel.diffuserSelection.diffuser, debugStep)
                    return
                }
            }
        }

        when {
            connectViewModel.step.value == null && Build.VERSION.SDK_INT < Build.VERSION_CODES.S -> {
                if (!KnownPermissions.isLocationPermitted(requireContext())) {
                    var permanentlyDenied = false
                    for (permission in PermissionType.LOCATION.references) {
                        val denied = PermissionRequester.isPermanentlyDenied(requireActivity(), permission)
                        if (denied) {
                            permanentlyDenied = true
                            break
                        }
                    }

                    if (permanentlyDenied) {
                        // Permission was permanently denied, prompt the user to manually navigate to settings.
                        debugStep = ConnectStep.ERROR_LOCATION_PERMISSION_DISABLED
                        connectViewModel.initialize(setupViewModel.diffuserSelection.diffuser, debugStep)
                        return
                    }

                    // Permission was denied, so the next step is just to request the permission now.
                    debugStep = ConnectStep.ERROR_LOCATION_PERMISSION
                    connectViewModel.initialize(setupViewModel.diffuserSelection.diffuser, debugStep)
                    return
                }
            }
        }

        // Fell through to here which means no problems were encountered, so the view model can be initialized.
        connectViewModel.initialize(setupViewModel.diffuserSelection.diffuser, debugStep)
    }

    /**
     * Navigates the user to the select network screen.
     */
    private fun navigateToSelectNetwork() {
        // Perform the navigation.
        parentBaseFragment?.showChildFragment(
            SelectNetworkBleFragment.newInstance(),
            addToBackStack = true,
            animationType = AnimationType.ANIM_SLIDE_HORIZONTAL
        )
    }

    /**
     * Navigates the user back to the Diffuser Position screen.
     */
    private fun navigateBackToPosition() {
        // Report the back navigation.
        reportBackNavigation()

        // The back stack flags depend on the connection type.
        val flags = if (setupViewModel.connectionType == ConnectionType.FACTORY) 0 else 1

        // Backtrack in the fragment manager.
        parentFragmentManager.popBackStack(DevicePositionFragment::class.java.simpleName, flags)
    }
}
