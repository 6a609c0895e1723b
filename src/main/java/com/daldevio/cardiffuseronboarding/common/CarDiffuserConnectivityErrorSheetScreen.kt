/*
 * Picks and renders the Bluetooth, location or connection error UI that matches a BLE connectivity
 * error state, and routes the user's choice back through the caller's callbacks. A single
 * composable switches on the error state, and for connection timeouts it switches again on the
 * dialog type carried by the optional alert details. The isDiffuserSetup flag only swaps the
 * message and button strings between the diffuser setup flow and the device control flow.
 * Analytics events from the sheets go through the injected log view model.
 */
package com.daldevio.cardiffuseronboarding.common

import android.app.Activity.RESULT_OK
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.res.stringResource
import com.daldevio.base.entities.BLEConnectivityErrorState
import com.daldevio.carbase.viewmodel.CarBaseLogViewModel
import com.daldevio.cardiffuseronboarding.common.sheets.RestartSetupErrorSheetDialog
import com.daldevio.designsystem.components.BluetoothPermissionResolverWithBottomSheet
import com.daldevio.designsystem.components.BluetoothTurnedOffSheet
import com.daldevio.designsystem.components.CustomDialogWithIcon
import com.daldevio.designsystem.components.LocationPermissionResolverWithNewFlow
import com.daldevio.designsystem.components.PuraFullScreenDialog
import com.daldevio.designsystem.components.bottomsheet.ModalBottomSheetLayout
import com.daldevio.designsystem.components.bottomsheet.rememberModalBottomSheetStateWrapper
import com.daldevio.designsystem.utility.BLEConnectivityErrorAlertDialogDetails
import com.daldevio.designsystem.utility.BLEConnectivityErrorDialogType
import com.daldevio.designsystem.utility.ButtonDetails
import org.koin.compose.viewmodel.koinViewModel
import com.daldevio.base.R
import unnamed.ConnectionLostSheet
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.compose.rememberLauncherForActivityResult

/**
 * Holds no state of its own: whatever the caller passes in bleConnectivityErrorState decides what
 * is composed on each recomposition, and states without a branch compose nothing.
 */
@Composable
fun CarDiffuserConnectivityErrorSheetScreen(
    bleConnectivityErrorState: BLEConnectivityErrorState,
    onPermissionDenied: () -> Unit,
    onPermissionEnabled: () -> Unit,
    onBluetoothEnabled: () -> Unit,
    bleConnectivityErrorAlertDialogDetails: BLEConnectivityErrorAlertDialogDetails? = null,
    isDiffuserSetup: Boolean = true,
    mViewModel: CarBaseLogViewModel = koinViewModel(),
) {
    when (bleConnectivityErrorState) {
        BLEConnectivityErrorState.BLUETOOTH_ERROR -> {
            // Setup and control flows differ only in copy; for example, isDiffuserSetup = false
            // gives the device control permission message with a maybe later button instead of
            // leave setup.
            val message = if (isDiffuserSetup) {
                R.string.sheet_permission_bluetooth_denied_message_android_12
            } else {
                R.string.car_device_control_ble_bluetooth_permission_error_message
            }
            val buttonText = if (isDiffuserSetup) {
                R.string.leave_diffuser_setup_text
            } else {
                R.string.global_may_be_later
            }
            // The same denial callback fills both of the second and third positional callback
            // slots, so either of those outcomes ends in onPermissionDenied.
            BluetoothPermissionResolverWithBottomSheet(
                onPermissionEnabled, onPermissionDenied, onPermissionDenied,
                message = stringResource(message),
                secondaryButtonText = stringResource(buttonText)
            )
        }

        // Location errors take no setup-specific copy and reuse the permission callbacks, with
        // denial again passed for both trailing slots.
        BLEConnectivityErrorState.LOCATION_ERROR -> {
            LocationPermissionResolverWithNewFlow(
                onPermissionEnabled, onPermissionDenied, onPermissionDenied
            )
        }

        // The launcher is remembered in this branch, so it exists only while this state is shown.
        // Any result other than RESULT_OK, including the user backing out of the system prompt, is
        // treated as a denial.
        BLEConnectivityErrorState.BLUETOOTH_DISABLED_ERROR -> {
            // Create an ActivityResultLauncher to handle the result of the Bluetooth request
            val bluetoothResultLauncher = rememberLauncherForActivityResult(
                ActivityResultContracts.StartActivityForResult()
            ) { result ->
                if (result.resultCode == RESULT_OK) {
                    // Bluetooth was enabled
                    onBluetoothEnabled()
                } else {
                    // Bluetooth was not enabled
                    onPermissionDenied()
                }
            }

            // Create an Intent to request Bluetooth to be enabled
            val requestBluetoothEnable = {
                val enableBtIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
                bluetoothResultLauncher.launch(enableBtIntent)
            }

            val message = if (isDiffuserSetup) {
                R.string.dialog_diffuser_setup_disabled_bluetooth_body
            } else {
                R.string.car_device_control_ble_bluetooth_turned_off_error_message
            }
            // Outside setup the secondary button reads leave instead of leave setup, but in both
            // cases it calls onPermissionDenied.
            val buttonText = if (isDiffuserSetup) {
                R.string.leave_diffuser_setup_text
            } else {
                R.string.global_leave
            }

            // The enable action only launches the system enable-Bluetooth request when the sheet
            // calls it, while the leave action calls onPermissionDenied directly without any
            // system prompt.
            BluetoothTurnedOffSheet(
                stringResource(R.string.sheet_enable_bluetooth_title),
                stringResource(message),
                stringResource(buttonText),
                requestBluetoothEnable, onPermissionDenied
            )
        }

        BLEConnectivityErrorState.BLE_CONNECTION_TIME_OUT_ERROR -> {
            // With null details the safe call yields null, which falls to the else branch, so a
            // timeout without details shows nothing.
            when (bleConnectivityErrorAlertDialogDetails?.bleConnectivityErrorDialogType) {
                // The confirm button appears only when primaryButtonDetails is non-null; its label
                // is replaced by the got it string while keeping the caller's action, and
                // dismissing the dialog runs that same action.
                BLEConnectivityErrorDialogType.GENERAL -> {
                    val title =
                        stringResource(R.string.car_diffuser_out_of_range_error_title).uppercase()
                    CustomDialogWithIcon(title = title,
                        message = stringResource(R.string.car_diffuser_out_of_range_error_description),
                        iconRes = null,
                        outlinedButtonDetails = null,
                        confirmButtonDetails = bleConnectivityErrorAlertDialogDetails.primaryButtonDetails?.let {
                            ButtonDetails(
                                stringResource(R.string.global_got_it), it.action
                            )
                        },
                        dismissButtonDetails = null,
                        onDismissRequest = {
                            bleConnectivityErrorAlertDialogDetails.primaryButtonDetails?.action?.invoke()
                        })
                }

                // The sheet starts hidden and is shown from a Unit-keyed effect, so it animates in
                // once after first composition and is not reopened on recomposition.
                BLEConnectivityErrorDialogType.RECONNECT -> {
                    val bottomSheetState = rememberModalBottomSheetStateWrapper(
                        initialValue = ModalBottomSheetValue.Hidden,
                    )

                    LaunchedEffect(key1 = Unit) {
                        bottomSheetState.show()
                    }

                    // Dismiss requests are ignored, and sheet gestures and outside clicks are
                    // disabled, so only the two buttons can close this sheet.
                    PuraFullScreenDialog(onDialogDismiss = {
                        //no need
                    }) {
                        // Each button runs the caller's action before hiding the sheet, and a
                        // missing action still hides it.
                        ModalBottomSheetLayout(sheetContent = {
                            ConnectionLostSheet(primaryButtonClick = {
                                bleConnectivityErrorAlertDialogDetails.primaryButtonDetails?.action?.invoke()
                                bottomSheetState.hide()
                            }, negativeButtonClick = {
                                bleConnectivityErrorAlertDialogDetails.secondaryButtonDetails?.action?.invoke()
                                bottomSheetState.hide()
                            }, logEvent = {
                                mViewModel.logEvent(it)
                            })
                        }, sheetState = bottomSheetState,
                            sheetGesturesEnabled = false,
                            dismissOnClickOutside = false)
                    }
                }

                // Only the primary action is wired here, to leaving setup; secondaryButtonDetails
                // is not used for this dialog type.
                BLEConnectivityErrorDialogType.RESTART_SETUP -> {
                    RestartSetupErrorSheetDialog(onLeaveSetup = {
                        bleConnectivityErrorAlertDialogDetails.primaryButtonDetails?.action?.invoke()
                    }, logEvent = {
                        mViewModel.logEvent(it)
                    })
                }

                else -> {
                    // Nothing is shown for other dialog types
                }
            }
        }

        // Other states show nothing.
        else -> Unit
    }
}
