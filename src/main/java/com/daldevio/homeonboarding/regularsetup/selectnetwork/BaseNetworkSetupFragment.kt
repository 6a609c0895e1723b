/*
 * Base for a network-setup step that reacts to its Bluetooth connection view model and recovers
 * from connection errors. A success event carries a WifiAccessPoint and moves the parent fragment
 * on to the BLE device configuration screen. An error event is routed by type: to the
 * enable-Bluetooth dialog, to a Bluetooth or location permission request with a rationale, to the
 * enable-internet dialog, or to a plain message. Permission outcomes are logged to analytics, and
 * `viewModel.subscribe()` is retried once they are granted. The enable-Bluetooth dialog's result
 * launches the system Bluetooth prompt, and an accepted prompt calls the subclass's
 * `onSetupCompleted`.
 */
package com.daldevio.homeonboarding.regularsetup.selectnetwork

import android.app.Activity.RESULT_OK
import android.bluetooth.BluetoothAdapter.ACTION_REQUEST_ENABLE
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.setFragmentResultListener
import com.daldevio.base.analytics.PermissionPlace
import com.daldevio.base.analytics.PermissionState
import com.daldevio.base.analytics.getAnalyticsPermissionEvent
import com.daldevio.base.analytics.getAnalyticsPermissionPrimer
import com.daldevio.base.entities.NoInternetConnectionException
import com.daldevio.base.entities.PermissionType
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.logging.e
import com.daldevio.bluetoothapi.common.entity.exception.BluetoothNotEnabledException
import com.daldevio.bluetoothapi.common.entity.exception.BluetoothPermissionNotGrantedException
import com.daldevio.bluetoothapi.common.entity.exception.LocationPermissionNotGrantedException
import com.daldevio.bluetoothapi.common.entity.exception.LocationServicesNotEnabledException
import com.daldevio.homeonboarding.regularsetup.base.BaseRegularSetupFragment
import com.daldevio.homeonboarding.regularsetup.connectdevice.EnableBluetoothDialog
import com.daldevio.homeonboarding.regularsetup.connectdevice.EnableInternetConnectionDialog
import com.daldevio.homeonboarding.regularsetup.deviceconfiguration.BleDeviceConfigFragment
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import unnamed.AnimationType
import timber.log.Timber
import unnamed.BluetoothConnectionViewModel
import unnamed.DeviceResetViewModel
import com.daldevio.base.R
import unnamed.PermissionRequester
import unnamed.UnhandledEventObserver
import unnamed.WifiAccessPoint

abstract class BaseNetworkSetupFragment<T : BluetoothConnectionViewModel> :
    BaseRegularSetupFragment<T>(), PermissionRequester.PermissionResultCallback, Loggable {

    // Scoped to the parent fragment
    private val deviceResetViewModel: DeviceResetViewModel by activityViewModel(
        ownerProducer = { parentBaseFragment!! }
    )

    override val domain: Domain = Domain.REGULARSETUP
    override val fileName: String = BaseNetworkSetupFragment::class.java.simpleName

    companion object {

        /**
         * Request code for the system enable-Bluetooth prompt; `onActivityResult` matches the same
         * constant.
         */
        private const val REQUEST_CODE_ENABLE_BT = 55
        /**
         * Shared request key: `showEnableBluetoothDialog` hands it to the dialog, and `onCreate`
         * listens on it.
         */
        private const val RC_ENABLE_BLUETOOTH_DIALOG = "com.daldevio.android.request_key.enable_bluetooth_dialog"
    }

    private fun requestPermission(permission: PermissionType) {
        // All four values are Ints, so one array destructures into them. Bluetooth uses request
        // code 44 and every other type falls back to location with 33. `onPermissionsResult` and
        // `onRationaleRequired` map these same numbers back to a type, so any change must be made
        // in all three places.
        val (title, message, icon, requestCode) =
            if (permission == PermissionType.BLUETOOTH) {
                arrayOf(
                    com.daldevio.base.R.string.permission_bluetooth_title,
                    com.daldevio.base.R.string.permission_bluetooth_rationale_message,
                    R.drawable.ic_nearby_devices,
                    44
                )
            } else {
                arrayOf(
                    com.daldevio.base.R.string.permission_location_title,
                    com.daldevio.base.R.string.permission_location_message_ble_scan,
                    R.drawable.ic_location,
                    33
                )
            }

        // The callback's Boolean is logged as a primer event. The actual grant outcome arrives
        // separately through `onPermissionsResult` under the same request code.
        PermissionRequester.requestPermissionWithRationale(this, permission, requestCode, getString(title), getString(message), icon) {
            logPermissionResult(permission, it)
        }
    }

    private fun logPermissionResult(permissionType: PermissionType, isGranted: Boolean) {
        viewModel.analyticsRepository.logEvent(
            (getAnalyticsPermissionPrimer(
                permissionType = permissionType,
                permissionState = PermissionState.getState(
                    isGranted
                )
            ))
        )
    }

    private fun handleConnectionError(t: Throwable) {
        // A missing location permission and disabled location services both lead to the location
        // permission request.
        when (t) {
            is BluetoothNotEnabledException -> showEnableBluetoothDialog()
            is BluetoothPermissionNotGrantedException -> requestPermission(PermissionType.BLUETOOTH)
            is LocationPermissionNotGrantedException,
            is LocationServicesNotEnabledException -> requestPermission(PermissionType.LOCATION)

            is NoInternetConnectionException -> {
                showEnableInternetDialog()
            }

            else -> {
                Timber.e(this, "Bluetooth connection state check error", t)
                // Exceptions without a message fall back to their class's simple name, so the user
                // never sees an empty message.
                showMessage(t.message ?: t.javaClass.simpleName)
            }
        }
    }

    /**
     * The key and bundle are ignored, so any result posted under `RC_ENABLE_BLUETOOTH_DIALOG`
     * launches the system prompt.
     */
    private fun onBluetoothEnableResult(requestKey: String, result: Bundle) {
        requestEnableBluetooth()
    }

    private fun observeViewModel() {
        // Both observers are bound to `viewLifecycleOwner`, so they stop when the view is
        // destroyed and are added again in each `onViewCreated`.
        viewModel.success.observe(viewLifecycleOwner, UnhandledEventObserver { onWifiAccessPointChanged(it) })
        viewModel.error.observe(viewLifecycleOwner, UnhandledEventObserver { onErrorReceived(it) })
    }

    private fun onWifiAccessPointChanged(wifiAccessPoint: WifiAccessPoint) {
        navigateToDeviceConfig(wifiAccessPoint)
    }

    private fun onErrorReceived(throwable: Throwable) {
        handleConnectionError(throwable)
    }

    private fun navigateToDeviceConfig(wifiAccessPoint: WifiAccessPoint) {
        val deviceConfig = BleDeviceConfigFragment.newInstance(wifiAccessPoint)

        // With no parent base fragment, the safe call skips navigation silently. Otherwise the
        // config screen is added to the back stack, so back returns to this step.
        parentBaseFragment?.showChildFragment(
            fragmentToShow = deviceConfig,
            addToBackStack = true,
            animationType = AnimationType.ANIM_SLIDE_HORIZONTAL
        )
    }

    private fun showEnableBluetoothDialog() {
        EnableBluetoothDialog.newInstance(RC_ENABLE_BLUETOOTH_DIALOG).show(
            parentFragmentManager,
            EnableBluetoothDialog::class.java.simpleName
        )
    }

    private fun requestEnableBluetooth() {
        // With no base activity nothing is launched. The result is expected under request code 55.
        getBaseActivity()?.startActivityForResult(Intent(ACTION_REQUEST_ENABLE), REQUEST_CODE_ENABLE_BT)
    }

    private fun showEnableInternetDialog() {
        EnableInternetConnectionDialog.newInstance()
            .show(parentFragmentManager, EnableInternetConnectionDialog::class.java.simpleName)
    }

    /**
     * Request codes other than 33 and 44 return early, with no analytics event and no resubscribe.
     */
    override fun onPermissionsResult(
        requestCode: Int,
        results: Map<String, Boolean>,
        allPermissionsHandled: Boolean
    ) {
        // Get the proper PermissionType from the request code
        val permissionType = when (requestCode) {
            33 -> PermissionType.LOCATION
            44 -> PermissionType.BLUETOOTH
            else -> null
        } ?: return

        // Check if all permissions were granted
        val allGranted = results.values.all { it }

        // Map the permission result to an analytics event
        val permissionEvent = getAnalyticsPermissionEvent(
            permissionType = permissionType,
            permissionState = PermissionState.getState(allGranted),
            permissionPlace = PermissionPlace.DEVICE_SETUP
        )

        // Log the event
        viewModel.analyticsRepository.logEvent(permissionEvent)

        // Call the existing method to handle the result if permissions were granted
        if (allGranted) {
            // Permissions granted, proceed with subscription
            viewModel.subscribe()
        }
    }

    override fun onRationaleRequired(
        requestCode: Int,
        deniedPermissions: List<String>
    ) {
        // Unknown request codes resolve to null and return before any dialog. Bluetooth gets the
        // "disabled" strings, and location gets the BLE-scan variant.
        val (title, message) =
            when (requestCode) {
                33 -> PermissionType.LOCATION
                44 -> PermissionType.BLUETOOTH
                else -> null
            }?.let { permissionType ->
                if (permissionType == PermissionType.BLUETOOTH) {
                    arrayOf(
                        com.daldevio.base.R.string.permission_bluetooth_disabled_title,
                        com.daldevio.base.R.string.permission_bluetooth_disabled_message
                    )
                } else {
                    arrayOf(
                        com.daldevio.base.R.string.permission_location_disabled_title,
                        com.daldevio.base.R.string.permission_location_disabled_message_ble_scan
                    )
                }
            } ?: return

        PermissionRequester.showSettingsDialog(this, getString(title), getString(message))
    }

    /**
     * Invoked only after the enable-Bluetooth prompt returns `RESULT_OK`.
     */
    abstract fun onSetupCompleted()

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            REQUEST_CODE_ENABLE_BT -> {
                // Any other result code, such as the user declining, is ignored, so no retry or
                // message follows.
                val isGranted = resultCode == RESULT_OK
                if (isGranted) onSetupCompleted()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered in `onCreate`, ahead of the view, so a dialog result delivered on recreation
        // still reaches this fragment.
        setFragmentResultListener(RC_ENABLE_BLUETOOTH_DIALOG) { requestKey, result ->
            onBluetoothEnableResult(
                requestKey,
                result
            )
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // Use the helper to complete the callback
        PermissionRequester.handlePermissionResult(this, requestCode, permissions, grantResults)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Observation starts only once the view exists, since the observers need
        // `viewLifecycleOwner`.
        observeViewModel()
    }
}
