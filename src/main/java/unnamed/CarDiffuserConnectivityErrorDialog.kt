/*
 * Picks the dialog or permission flow that resolves a BLE connectivity error state and wires the
 * caller's callbacks to its buttons and results. Bluetooth and location permission errors go to
 * resolver composables. Disabled Bluetooth shows a dialog that asks the system to turn Bluetooth
 * on and routes the outcome to onBluetoothEnabled or onPermissionDenied. Connection timeouts show
 * one of three dialogs chosen by the view state's error type. Any other state, or a timeout with
 * no view state, renders nothing.
 */
package unnamed

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import androidx.compose.runtime.Composable
import com.daldevio.base.R
import com.daldevio.base.entities.BLEConnectivityErrorState

/**
 * isLiveStream only changes the body and dismiss-button text of the disabled-Bluetooth dialog, and
 * connectionErrorViewState is read only in the timeout branch.
 */
@Composable
fun CarDiffuserConnectivityErrorDialog(
    bleConnectivityErrorState: BLEConnectivityErrorState,
    onPermissionDenied: () -> Unit,
    onPermissionEnabled: () -> Unit,
    onBluetoothEnabled: () -> Unit,
    connectionErrorViewState: ConnectionErrorViewState? = null,
    isLiveStream: Boolean = true,
) {
    when (bleConnectivityErrorState) {
        // Both permission resolvers get the same callback pair, enabled first and denied second.
        BLEConnectivityErrorState.BLUETOOTH_ERROR -> CarBluetoothPermissionResolver(onPermissionEnabled, onPermissionDenied)
        BLEConnectivityErrorState.LOCATION_ERROR -> LocationPermissionResolver(onPermissionEnabled, onPermissionDenied)

        BLEConnectivityErrorState.BLUETOOTH_DISABLED_ERROR -> {
            // Result of the system request to turn Bluetooth on decides which callback runs
            val activityLauncher = rememberActivityLauncher(
                EnableBluetoothContract(),
                { result ->
                    if (result.resultCode == Activity.RESULT_OK) {
                        // Only RESULT_OK counts as success, so a cancelled system prompt or any
                        // other result code is handled as a denial.
                        onBluetoothEnabled()
                    } else {
                        onPermissionDenied()
                    }
                },
            )

            // Tapping outside the dialog and pressing its dismiss button both call
            // onPermissionDenied, so leaving this dialog has the same effect as refusing
            // Bluetooth.
            CustomDialogWithIcon(
                body = StringResources3.stringResource(
                    when (isLiveStream) {
                        // When true the body uses the setup wording, otherwise the device-control
                        // wording. The dismiss label below switches the same way.
                        true -> R.string.dialog_diffuser_setup_disabled_bluetooth_body
                        else -> R.string.car_device_control_ble_bluetooth_permission_error_message
                    },
                ),
                title = StringResources3.stringResource(R.string.car_device_setup_ble_bluetooth_permission_error_title),
                iconRes = DrawableIds.ic_bluetooth_outlined,
                onDismiss = onPermissionDenied,
                confirmButton = ButtonConfig(
                    text = StringResources3.stringResource(R.string.device_setup_enable_bluetooth),
                    onClick = {
                        val bluetoothIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)

                        activityLauncher.launch(bluetoothIntent)
                    },
                ),
                dismissButton = ButtonConfig(
                    text = StringResources3.stringResource(
                        when (isLiveStream) {
                            true -> R.string.leave_diffuser_setup_text
                            else -> R.string.global_leave
                        },
                    ),
                    onClick = onPermissionDenied,
                ),
            )
        }

        BLEConnectivityErrorState.BLE_CONNECTION_TIME_OUT_ERROR -> {
            // The safe call makes a null view state yield a null error type, which falls to the
            // else branch, so no dialog is shown.
            when (connectionErrorViewState?.errorType) {
                // onDismiss does nothing, so the dialog stays until a button is pressed. The
                // confirm button appears only when primaryButton is non-null.
                ConnectionErrorType.GENERAL ->
                    CustomDialogWithIcon(
                        body = StringResources3.stringResource(CarStringIds.car_diffuser_out_of_range_error_description),
                        title = StringResources3.stringResource(CarStringIds.car_diffuser_out_of_range_error_title).uppercase(),
                        iconRes = null,
                        onDismiss = { /** NO OP Action */ },
                        confirmButton = connectionErrorViewState.primaryButton?.let {
                            // The label is always the fixed "got it" string. Only the primary
                            // button's onClick is used.
                            ButtonConfig(StringResources3.stringResource(R.string.global_got_it), it.onClick)
                        },
                        dismissButton = null,
                    )

                ConnectionErrorType.RECONNECT ->
                    CustomDialogWithIcon(
                        body = StringResources3.stringResource(CarStringIds.car_dialog_diffuser_connection_lost_reconnect_description),
                        title = StringResources3.stringResource(R.string.diffuser_connection_lost),
                        iconRes = null,
                        onDismiss = { /** NO OP Action */ },
                        confirmButton = connectionErrorViewState.primaryButton?.run {
                            // The label comes from the primary button's body field. An empty body
                            // falls back to the reconnect string, so a body of "" is shown as that
                            // string.
                            ButtonConfig(body.ifEmpty { StringResources3.stringResource(R.string.global_reconnect) }, onClick)
                        },
                        dismissButton = connectionErrorViewState.secondaryButton?.run {
                            // The secondary button takes its label from text rather than body.
                            // When empty it falls back to the leave-setup string.
                            ButtonConfig(text.ifEmpty { StringResources3.stringResource(R.string.leave_diffuser_setup_text) }, onClick)
                        },
                    )

                // This variant offers only a confirm button, which falls back to the restart-setup
                // label when body is empty.
                ConnectionErrorType.RESTART_SETUP ->
                    CustomDialogWithIcon(
                        body = StringResources3.stringResource(CarStringIds.car_dialog_diffuser_connection_lost_restart_description),
                        title = StringResources3.stringResource(R.string.diffuser_connection_lost),
                        iconRes = null,
                        onDismiss = { /** NO OP Action */ },
                        confirmButton = connectionErrorViewState.primaryButton?.run {
                            ButtonConfig(body.ifEmpty { StringResources3.stringResource(R.string.restart_setup) }, onClick)
                        },
                        dismissButton = null,
                    )

                else -> { /** NO OP Action */
                }
            }
        }

        else -> { /** NO OP Action */
        }
    }
}
