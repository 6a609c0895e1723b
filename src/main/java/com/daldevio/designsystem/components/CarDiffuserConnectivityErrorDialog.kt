/*
 * Shows the UI that resolves a BLE connectivity error. Bluetooth and location permission errors go
 * to permission resolvers. A disabled adapter gets a sheet that launches the system
 * Bluetooth-enable request. A connection timeout gets one of three dialogs, picked by the details'
 * dialog type. Outcomes go back through the caller's callbacks: resolvers report grant or deny,
 * and the enable request's result is mapped to onBluetoothEnabled or onPermissionDenied. The
 * private helpers at the end turn a result code into a callback, fire the enable intent and run
 * the primary button action from details. isAndroid12Device picks between two sets of string
 * resources.
 */
package com.daldevio.designsystem.components

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.daldevio.base.entities.BLEConnectivityErrorState
import com.daldevio.designsystem.utility.BLEConnectivityErrorAlertDialogDetails
import com.daldevio.designsystem.utility.BLEConnectivityErrorDialogType
import com.daldevio.designsystem.utility.ButtonDetails
import com.daldevio.base.R

/**
 * Only the four states in the when are drawn; any other state composes nothing. The timeout state
 * also needs non-null details, or no dialog appears.
 */
@Composable
fun CarDiffuserConnectivityErrorDialog(
    bleConnectivityErrorState: BLEConnectivityErrorState,
    onPermissionDenied: () -> Unit,
    onPermissionEnabled: () -> Unit,
    onBluetoothEnabled: () -> Unit,
    details: BLEConnectivityErrorAlertDialogDetails? = null,
    isAndroid12Device: Boolean = true
) {
    when (bleConnectivityErrorState) {
        BLEConnectivityErrorState.BLUETOOTH_ERROR -> {
            // For example, isAndroid12Device = false picks the generic Bluetooth permission error
            // message and global_may_be_later as the dismiss label. true picks the Android 12
            // denied message and leave_diffuser_setup_text.
            val detailDescription = stringResource(
                id = if (isAndroid12Device)
                    R.string.sheet_permission_bluetooth_denied_message_android_12
                else
                    R.string.car_device_control_ble_bluetooth_permission_error_message
            )

            val dismissText = stringResource(
                id = if (isAndroid12Device)
                    R.string.leave_diffuser_setup_text
                else
                    R.string.global_may_be_later
            )

            BluetoothPermissionResolverWithBottomSheet(
                onPermissionsGranted = onPermissionEnabled,
                onPermissionsDenied = onPermissionDenied,
                message = detailDescription,
                secondaryButtonText = dismissText
            )
        }

        BLEConnectivityErrorState.LOCATION_ERROR -> {
            LocationPermissionResolver(
                onPermissionEnabled,
                onPermissionDenied
            )
        }

        BLEConnectivityErrorState.BLUETOOTH_DISABLED_ERROR -> {
            // The launcher is registered in composition while this branch is shown, so it exists
            // before the sheet's enable button calls launch. Its callback treats every result
            // other than RESULT_OK, including the user cancelling, as a denial.
            val bluetoothEnableLauncher = rememberLauncherForActivityResult(
                contract = ActivityResultContracts.StartActivityForResult()
            ) { result ->
                handleBluetoothActivityResult(onBluetoothEnabled, onPermissionDenied, result)
            }

            val title = stringResource(R.string.sheet_enable_bluetooth_title)

            val description = stringResource(
                id = if (isAndroid12Device)
                    R.string.dialog_diffuser_setup_disabled_bluetooth_body
                else
                    R.string.car_device_control_ble_bluetooth_turned_off_error_message
            )

            val dismissText = stringResource(
                id = if (isAndroid12Device)
                    R.string.leave_diffuser_setup_text
                else
                    R.string.global_leave
            )

            // Dismissing the sheet reports through onPermissionDenied, the same path as a refused
            // enable request.
            BluetoothTurnedOffSheet(
                title = title,
                body = description,
                secondaryButtonText = dismissText,
                onEnableBluetoothClick = { requestBluetoothEnable(bluetoothEnableLauncher) },
                onDismiss = onPermissionDenied
            )
        }

        BLEConnectivityErrorState.BLE_CONNECTION_TIME_OUT_ERROR -> {
            // With null details this branch composes nothing.
            details?.let { detail ->

                when (detail.bleConnectivityErrorDialogType) {
                    BLEConnectivityErrorDialogType.GENERAL -> {
                        // The title resource is uppercased at runtime. The confirm button always
                        // uses the global_got_it label and keeps only the action from
                        // primaryButtonDetails. Without primaryButtonDetails, no confirm button is
                        // passed.
                        CustomDialogWithIcon(
                            title = stringResource(id = R.string.car_diffuser_out_of_range_error_title).uppercase(),
                            message = stringResource(R.string.car_diffuser_out_of_range_error_description),
                            null,
                            null,
                            confirmButtonDetails = detail.primaryButtonDetails?.let {
                                ButtonDetails(
                                    text = stringResource(R.string.global_got_it),
                                    action = it.action
                                )
                            },
                            dismissButtonDetails = null,
                            { onOutOfRangeConfirmed(detail) }
                        )
                    }

                    // Caller-supplied button text is used unless it is empty. For example, primary
                    // text "" falls back to global_reconnect, while "Try again" is kept. A dismiss
                    // button is built only when secondaryButtonDetails is non-null, with
                    // leave_diffuser_setup_text as its fallback label.
                    BLEConnectivityErrorDialogType.RECONNECT -> {
                        val title = stringResource(R.string.diffuser_connection_lost)
                        val description =
                            stringResource(R.string.car_dialog_diffuser_connection_lost_reconnect_description)

                        CustomDialogWithIcon(
                            title = title,
                            message = description,
                            null,
                            null,
                            confirmButtonDetails = detail.primaryButtonDetails?.let { buttonDetails ->
                                ButtonDetails(
                                    text = buttonDetails.text
                                        .takeIf { it.isNotEmpty() } // Check if text is empty
                                        ?: stringResource(R.string.global_reconnect),
                                    action = buttonDetails.action
                                )
                            },
                            dismissButtonDetails = detail.secondaryButtonDetails?.let { buttonDetails ->
                                ButtonDetails(
                                    text = buttonDetails.text
                                        .takeIf { it.isNotEmpty() } // Check if text is empty
                                        ?: stringResource(R.string.leave_diffuser_setup_text),
                                    action = buttonDetails.action
                                )
                            },
                            { onReconnectClicked(detail) }
                        )
                    }

                    // Only a confirm button is offered here; secondaryButtonDetails is not read.
                    // Its label follows the same empty-text fallback, to restart_setup.
                    BLEConnectivityErrorDialogType.RESTART_SETUP -> {
                        val title = stringResource(R.string.diffuser_connection_lost)
                        val description =
                            stringResource(R.string.car_dialog_diffuser_connection_lost_restart_description)

                        CustomDialogWithIcon(
                            title = title,
                            message = description,
                            null,
                            null,
                            confirmButtonDetails = detail.primaryButtonDetails?.let { buttonDetails ->
                                ButtonDetails(
                                    text = buttonDetails.text
                                        .takeIf { it.isNotEmpty() } // Check if text is empty
                                        ?: stringResource(R.string.restart_setup),
                                    action = buttonDetails.action
                                )
                            },
                            dismissButtonDetails = null,
                            { onRestartSetupClicked(detail) }
                        )
                    }

                    else -> {}
                }
            }
        }

        else -> {}
    }
}

/**
 * Only Activity.RESULT_OK counts as enabled. RESULT_CANCELED or any other code calls
 * onPermissionDenied.
 */
private fun handleBluetoothActivityResult(
    onBluetoothEnabled: () -> Unit,
    onPermissionDenied: () -> Unit,
    result: ActivityResult
) {
    if (result.resultCode == Activity.RESULT_OK) {
        onBluetoothEnabled()
    } else {
        onPermissionDenied()
    }
}

/**
 * ACTION_REQUEST_ENABLE asks the system to show its own prompt to turn the adapter on. The answer
 * arrives later in the launcher's callback from the disabled-Bluetooth branch, not as a return
 * value here.
 */
private fun requestBluetoothEnable(bluetoothEnableLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>) {
    val enableBLEIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
    bluetoothEnableLauncher.launch(enableBLEIntent)
}

/**
 * Invokes the primary button's action when both primaryButtonDetails and its action are present,
 * and otherwise does nothing. The label shown for that button does not change which action runs.
 */
private fun onOutOfRangeConfirmed(details: BLEConnectivityErrorAlertDialogDetails) {
    details.let {
        it.primaryButtonDetails?.action?.invoke()
    }
}

/**
 * Like the out-of-range handler, this runs the primary action only, never the secondary one, even
 * though the reconnect dialog can show both buttons.
 */
private fun onReconnectClicked(details: BLEConnectivityErrorAlertDialogDetails) {
    details.let {
        it.primaryButtonDetails?.action?.invoke()
    }
}

/**
 * Runs the same primary action that the restart dialog's confirm button carries. A missing
 * primaryButtonDetails makes this a no-op.
 */
private fun onRestartSetupClicked(details: BLEConnectivityErrorAlertDialogDetails) {
    details.let {
        it.primaryButtonDetails?.action?.invoke()
    }
}
