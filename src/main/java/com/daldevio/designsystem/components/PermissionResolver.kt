package com.daldevio.designsystem.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import com.daldevio.base.entities.BLEConnectivityErrorState
import com.daldevio.base.entities.PermissionStatusEnum
import com.daldevio.base.analytics.toPermissionScreenEvent
import com.daldevio.base.entities.PermissionType
import com.daldevio.base.utility.openAppSystemSettings
import com.daldevio.designsystem.utility.ButtonDetails
import androidx.lifecycle.compose.LocalLifecycleOwner as AnalyticsLocal
import com.daldevio.base.R

@Composable
fun PermissionDisabledDialog(
    header: String,
    body: String,
    onDismiss: () -> Unit
) {
    val context = LocalContext.current
    CustomAlertDialog(
        header,
        body,
        onDismiss,
        {
            AlertDialogButton({ context.openAppSystemSettings() }) {
                ButtonText(text = stringResource(id = R.string.global_settings))
            }
        }
    ) {
        AlertDialogButton(onDismiss) {
            ButtonText(text = stringResource(id = R.string.global_ok))
        }
    }
}

/** Rationale dialog with an optional icon and "OK" / "maybe later" buttons. */
@Composable
fun PermissionRationaleDialog(
    header: String,
    body: String,
    iconRes: Int?,
    onOkClick: () -> Unit,
    onMaybeLaterClick: () -> Unit,
    onDismiss: () -> Unit
) {
    CustomDialogWithIcon(
        header,
        body,
        iconRes,
        null,
        ButtonDetails(
            stringResource(id = R.string.global_ok),
            onOkClick
        ),
        ButtonDetails(
            stringResource(id = R.string.global_may_be_later),
            onMaybeLaterClick
        ),
        onDismiss
    )
}

/**
 *
 * A helper method to simplify handling of permission-related logic.
 *
 * It automatically handles the following:
 * 1. If permission is granted, it triggers the `onPermissionsGranted` callback.
 * 2. If permission is not granted and the rationale has not been acted on yet, it displays
 *      either the given [rationaleDialogData] or [disabledDialogData].
 *
 * @param type The [PermissionType] being requested or checked.
 * @param onPermissionsGranted Callback executed when the permissions are granted.
 * @param onPermissionsDenied Callback executed when permissions are denied.
 * @param rationaleDialogData Data for the rationale dialog presented before a permissions request.
 * @param disabledDialogData Data for the dialog shown if the permission is disabled.
 * @param deviceSetUpRationaleData Callbacks used instead of the rationale dialog to report a BLE
 * connectivity error and hand over the permission request.
 */
@Composable
fun PermissionResolver(
    type: PermissionType,
    onPermissionsGranted: () -> Unit,
    onPermissionsDenied: () -> Unit,
    rationaleDialogData: PermissionDialogData? = null,
    disabledDialogData: PermissionDialogData? = null,
    deviceSetUpRationaleData: DeviceSetUpRationalePermissionDialogData? = null
) {
    val permissionState = rememberPuraPermissionState(type)
    // This state lives only as long as this composable stays in composition, so the rationale flow
    // can start again after the composable is recreated.
    val hasSeenRationale = remember { mutableStateOf(false) }

    when {
        permissionState.isPermissionGranted() -> {
            // Keyed on Unit, so the callback runs once each time this branch enters composition,
            // not on every recomposition.
            LaunchedEffect(Unit) {
                onPermissionsGranted()
            }
        }
        !hasSeenRationale.readBooleanState() -> {
            if (permissionState.shouldShowRationale) {
                val onPermissionGrantedAction = {
                    permissionState.requestPermissionAndMarkShown(
                        onPermissionsGranted,
                        onPermissionsDenied,
                        hasSeenRationale
                    )
                }
                // When deviceSetUpRationaleData is given, it takes precedence and the rationale
                // dialog is never shown, even if rationaleDialogData is also set.
                if (rationaleDialogData != null && deviceSetUpRationaleData == null) {
                    // The screen event is logged only on the path that shows the rationale dialog.
                    AnalyticsScreenLog(type.toPermissionScreenEvent(), AnalyticsLocal.current)
                    PermissionRationaleDialog(
                        header = rationaleDialogData.title,
                        body = rationaleDialogData.body,
                        iconRes = rationaleDialogData.imageDrawable,
                        onOkClick = onPermissionGrantedAction,
                        onMaybeLaterClick = onPermissionsDenied,
                        onDismiss = onPermissionsDenied
                    )
                } else {
                    // SideEffect runs after every successful recomposition while this branch is
                    // active, so the BLE error report and hand-over repeat until the request is
                    // launched and hasSeenRationale turns true. This branch is also taken when
                    // both dialog inputs are null, and then nothing happens.
                    SideEffect {
                        reportBleErrorAndEnablePermission(
                            deviceSetUpRationaleData,
                            type,
                            onPermissionGrantedAction
                        )
                    }
                }
            } else {
                // When the rationale is not needed and the status is not DISABLED, nothing is
                // rendered and no callback fires.
                if (disabledDialogData != null && permissionState.permissionStatus == PermissionStatusEnum.DISABLED) {
                    PermissionDisabledDialog(
                        header = disabledDialogData.title,
                        body = disabledDialogData.body,
                        onDismiss = onPermissionsDenied
                    )
                }
            }
        }
    }
}

/**
 *
 * Handles possible flows for shown rationale dialogs for the
 * following scenarios:
 *
 * 1. Permission is not granted and to be requested, upon which either permission is granted or not.
 *    If it is denied and [displayInfoSheetOnPermissionDenied] is true, the disabled dialog is shown.
 * 2. Permission is denied and a after-rationale dialog is shown.
 *
 * Note: if permission is in the disabled state, then we'd always display [CustomAlertDialog].
 *
 * Note 2: You have to pass [onLeaveCurrentFlow] for different behavior for [PermissionStatusEnum.DISABLED]:
 * backing up, dismiss triggering, etc.
 *
 * @param type The [PermissionType] being requested or checked.
 * @param onPermissionsGranted  Callback executed when the permissions are granted.
 * @param onPermissionsDenied Callback executed when permissions are denied and no dialog is to be shown.
 * @param disabledDialogData Data for the dialog shown if the permission is disabled.
 * @param onLeaveCurrentFlow Backs up to the previous screen or calls `finish()` on an Activity,
 * among other possible actions.
 * @param displayInfoSheetOnPermissionDenied When true, a denied request shows the disabled dialog
 * instead of calling [onPermissionsDenied].
 */
@Composable
fun PermissionResolverPostDenialRationale(
    type: PermissionType,
    onPermissionsGranted: () -> Unit,
    onPermissionsDenied: () -> Unit,
    disabledDialogData: PermissionDialogData,
    onLeaveCurrentFlow: () -> Unit,
    displayInfoSheetOnPermissionDenied: Boolean = true
) {
    val permissionState = rememberPuraPermissionState(type)
    val permissionDenied =
        remember { mutableStateOf(false) }

    when {
        permissionState.isPermissionGranted() -> {
            LaunchedEffect(Unit) {
                onPermissionsGranted()
            }
            // Clearing the denial flag means a later loss of the permission triggers the automatic
            // request again instead of the disabled dialog.
            permissionDenied.value = false
        }
        permissionState.shouldShowRationale && !permissionDenied.readBooleanState() -> {
            // Auto request when screen loads for this permission type
            LaunchedEffect(Unit) {
                // Launched once per entry into this branch. A denial with
                // displayInfoSheetOnPermissionDenied set flips permissionDenied, which leaves this
                // branch for the disabled dialog below.
                permissionState.launchPermissionRequest { result ->
                    // A grant is handled by the granted branch above.
                    if (result != PermissionStatusEnum.GRANTED) {
                        if (displayInfoSheetOnPermissionDenied) {
                            permissionDenied.writeBooleanState(true)
                        } else {
                            onPermissionsDenied()
                        }
                    }
                }
            }
        }
        // Reached after a recorded denial or when the status is already DISABLED. Dismissing calls
        // onLeaveCurrentFlow, never onPermissionsDenied.
        permissionDenied.readBooleanState() || permissionState.permissionStatus == PermissionStatusEnum.DISABLED -> {
            PermissionDisabledDialog(
                header = disabledDialogData.title,
                body = disabledDialogData.body,
                onDismiss = onLeaveCurrentFlow
            )
        }
    }
}

private fun MutableState<Boolean>.readBooleanState(): Boolean = value

private fun MutableState<Boolean>.writeBooleanState(value: Boolean) {
    this.value = value
}

/**
 * Requests the permission and marks the rationale as shown.
 */
private fun PuraPermissionState.requestPermissionAndMarkShown(
    onPermissionsGranted: () -> Unit,
    onPermissionsDenied: () -> Unit,
    requestShown: MutableState<Boolean>
) = launchPermissionRequest { permissionGranted ->
    handlePermissionResult(
        onPermissionsGranted = onPermissionsGranted,
        onPermissionsDenied = onPermissionsDenied,
        permissionStatusEnum = permissionGranted
    )
}.also {
    // The flag is set as soon as the request is launched, before any result arrives. From then on
    // this composable shows neither the rationale nor the disabled dialog and relies on the result
    // callbacks alone.
    requestShown.writeBooleanState(true)
}

private fun handlePermissionResult(
    onPermissionsGranted: () -> Unit,
    onPermissionsDenied: () -> Unit,
    permissionStatusEnum: PermissionStatusEnum
) {
    // A grant is handled by the granted branch of PermissionResolver. Every other status,
    // including DISABLED, is handled as a denial.
    if (permissionStatusEnum != PermissionStatusEnum.GRANTED) {
        onPermissionsDenied()
    }
}

private fun reportBleErrorAndEnablePermission(
    data: DeviceSetUpRationalePermissionDialogData?,
    type: PermissionType,
    onPermissionGranted: () -> Unit
) {
    data?.let {
        // Only LOCATION and BLUETOOTH have dedicated errors. Every other type maps to
        // UNKNOWN_ERROR.
        val bleError = when(type) {
            PermissionType.LOCATION -> BLEConnectivityErrorState.LOCATION_ERROR
            PermissionType.BLUETOOTH -> BLEConnectivityErrorState.BLUETOOTH_ERROR
            else -> BLEConnectivityErrorState.UNKNOWN_ERROR
        }

        it.bleConnectivityErrorState(bleError)
        // The error state is reported before the request action is handed over.
        it.enablePermissionClickEvent(onPermissionGranted)
    }
}
