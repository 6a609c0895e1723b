/*
 * Decides what must be fixed before setup can continue, checking permissions, network and
 * Bluetooth in a fixed order. Each composition refreshes the view model's permission state and
 * then asks it whether the all-clear condition holds, given the online state and whether the
 * location permission flow has been started. When it holds, onAllConditionsSuccessful runs as an
 * effect. Otherwise the first failing check shows its own dialog or permission bridge. Confirm
 * buttons call onConfirmationClick, except while the location settings state is still initial, and
 * every dialog uses cancelButtonDetails as its dismiss button.
 */
package unnamed

import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.os.Build
import android.provider.Settings
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.derivedStateOf
import androidx.compose.ui.res.stringResource
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.viewmodel.compose.viewModel
import com.daldevio.base.network.NetworkConnectionState
import com.daldevio.base.R

@Composable
fun BleAndNetworkPermissionCheckComponent(
    onAllConditionsSuccessful: () -> Unit,
    onConfirmationClick: () -> Unit,
    cancelButtonDetails: ActionItem,
    viewModel: PermissionCheckViewModel = viewModel()
) {
    // Launcher for the location-settings resolution started from the location dialog; it is
    // declared outside the branches so it is registered on every composition.
    val permissionLauncher =
        rememberLauncherForActivityResult(ActivityResultContracts.StartIntentSenderForResult()) {
        }

    // Wrapped in lambdas so each check is evaluated when it is read, after the refresh below, and
    // not captured once.
    val isBlePermissionGranted = { viewModel.blePermissionGranted() }
    val shouldRequestPermissions = { viewModel.shouldRequestPermissions() }

    val connectionState by connectivityState()
    // True only for NetworkConnectionState.Online; any other state counts as disconnected and
    // leads to the Wi-Fi dialog.
    val isWifiNetworkConnected by remember(connectionState) {
        derivedStateOf { connectionState == NetworkConnectionState.Online }
    }

    // Save whether location permission is requested
    var isLocationPermissionRequested by remember {
        // Set to true through the setter handed to the permission bridges; it is passed to
        // shouldShowPermissionDialog, so the decision can change once that flow has started.
        mutableStateOf(false)
    }

    // Runs on every composition, before the decision below, so that the decision and the
    // permission checks read fresh state.
    viewModel.refreshPermissionState()

    // The two lambda keys are new objects on each composition, so this block is rebuilt every time
    // and re-reads the refreshed view model state.
    val shouldShowDialog by remember(
        isWifiNetworkConnected,
        shouldRequestPermissions,
        isLocationPermissionRequested,
        isBlePermissionGranted
    ) {
        derivedStateOf {
            viewModel.shouldShowPermissionDialog(
                isWifiNetworkConnected = isWifiNetworkConnected,
                isLocationPermissionRequested = isLocationPermissionRequested,
            )
        }
    }

    if (shouldShowDialog) {
        // Keyed on Unit, so the callback fires once each time this branch enters composition and
        // not again while it stays shown.
        LaunchedEffect(Unit) {
            onAllConditionsSuccessful()  // Trigger the callback as a side-effect
        }
    } else {
        // Show other dialogs if conditions are not met
        when {
            (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) && !isBlePermissionGranted() -> {
                // Reachable only below API 31 (Android 12) when BLE permission is missing;
                // branches are tried in order, so this dialog comes before the network and
                // Bluetooth checks.
                val enableLocationIntentLauncher =
                    rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) {}
                // Starts as Initial, and while it stays Initial the Yes button has no effect,
                // because only ShowDialog and Other are handled.
                val locationSettingsState by viewModel.locationSettings.collectAsState(
                    initial = LocationSettingsState.Initial
                )

                CustomDialogWithIcon(
                    title = stringResource(id = R.string.dialog_allow_location_permission_title),
                    text = stringResource(id = R.string.dialog_allow_location_permission_body),
                    icon = IconDrawableIds.ic_location,
                    null,
                    confirmButton = ActionItem(
                        stringResource(id = R.string.global_yes),
                        onClick = {
                            when (locationSettingsState) {
                                is LocationSettingsState.ShowDialog -> {
                                    // Start permission request
                                    permissionLauncher.launch(
                                        IntentSenderRequest.Builder(
                                            (locationSettingsState as LocationSettingsState.ShowDialog).result.resolution.intentSender
                                        ).build()
                                    )
                                    // In this branch the callback follows the launch, while the
                                    // Other branch calls it before opening settings.
                                    onConfirmationClick()
                                }

                                is LocationSettingsState.Other -> {
                                    // Redirect to system settings
                                    onConfirmationClick()
                                    // Used when no resolution intent is available; it opens the
                                    // system location source settings screen.
                                    enableLocationIntentLauncher.launch(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                                }

                                else -> { /* Do nothing */
                                }
                            }
                        }
                    ),
                    dismissButton = cancelButtonDetails,
                    onDismissRequest = {}
                )
            }

            // Reached only if the previous branch did not match, so on pre-12 devices BLE
            // permission is already granted here. API 31 and above get the location bridge, older
            // versions the notifications bridge, and both receive the setter that records the
            // request as started.
            shouldRequestPermissions() && isWifiNetworkConnected -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    LocationPermissionResolverBridge(
                        { isLocationPermissionRequested = true },
                        onConfirmationClick
                    )
                } else {
                    NotificationsPermissionResolverBridge(
                        { isLocationPermissionRequested = true },
                        onConfirmationClick
                    )
                }
            }

            // Shown when offline and no earlier branch matched; OK only hands control back through
            // onConfirmationClick without opening any settings.
            !isWifiNetworkConnected -> {
                CustomDialogWithIcon(
                    title = stringResource(id = R.string.dialog_enable_wifi_title),
                    text = stringResource(id = R.string.dialog_diffuser_setup_no_internet_body),
                    icon = WifiIconDrawableIds.ic_wifi_outlined,
                    null,
                    confirmButton = ActionItem(
                        stringResource(id = R.string.global_okay),
                        onClick = onConfirmationClick
                    ),
                    dismissButton = cancelButtonDetails,
                    onDismissRequest = {}
                )
            }

            else -> { // Bluetooth not enabled
                // Reached when online, no permission request is pending and the first branch did
                // not match; this launcher is registered only while this branch is composed.
                val enableBluetoothIntentLauncher =
                    rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) {}

                // Confirm starts the system enable-Bluetooth request and then calls
                // onConfirmationClick at once, without waiting for the user's answer.
                CustomDialogWithIcon(
                    title = stringResource(id = R.string.dialog_enable_bluetooth_title),
                    text = stringResource(id = R.string.dialog_diffuser_setup_disabled_bluetooth_body),
                    icon = IconDrawableIds.ic_bluetooth_outlined,
                    null,
                    confirmButton = ActionItem(
                        text = stringResource(id = R.string.device_setup_enable_bluetooth),
                        onClick = {
                            // Request to enable Bluetooth
                            enableBluetoothIntentLauncher.launch(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE))
                            onConfirmationClick()
                        }
                    ),
                    dismissButton = cancelButtonDetails,
                    onDismissRequest = {}
                )
            }
        }
    }
}
