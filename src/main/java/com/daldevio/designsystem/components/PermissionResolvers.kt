/*
 * Wraps the generic PermissionResolver composable with ready-made dialog content for each kind of
 * permission the app requests. Each public composable reads its title and body strings from
 * resources. It packs them into one PermissionDialogData for the rationale dialog and, where there
 * is one, another for the disabled dialog. It then hands both, with a PermissionType and the
 * caller's two callbacks, to PermissionResolver. Only the geofence wrapper chains two resolvers,
 * using a remembered Boolean state and the private extension helpers at the end to hold the
 * background request back until the foreground one succeeds.
 */
package com.daldevio.designsystem.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import com.daldevio.base.entities.PermissionType
import com.daldevio.base.R

/**
 * The rationale dialog carries the nearby-devices image, while the disabled dialog leaves
 * imageDrawable out, so it gets whatever default PermissionDialogData declares for that parameter.
 */
@Composable
fun BluetoothPermissionResolver(
    onPermissionsGranted: () -> Unit,
    onPermissionsDenied: () -> Unit
) {
    val rationaleDialogData = PermissionDialogData(
        title = stringResource(R.string.permission_bluetooth_title),
        body = stringResource(R.string.permission_bluetooth_rationale_message),
        imageDrawable = R.drawable.ic_nearby_devices
    )

    val bluetoothDisabledDataData = PermissionDialogData(
        title = stringResource(R.string.permission_bluetooth_disabled_title),
        body = stringResource(R.string.permission_bluetooth_disabled_message)
    )

    PermissionResolver(
        type = PermissionType.BLUETOOTH,
        onPermissionsGranted = onPermissionsGranted,
        onPermissionsDenied = onPermissionsDenied,
        rationaleDialogData = rationaleDialogData,
        disabledDialogData = bluetoothDisabledDataData
    )
}

@Composable
fun CameraPermissionResolver(
    onPermissionsGranted: () -> Unit,
    onPermissionsDenied: () -> Unit
) {
    val rationaleDialogData = PermissionDialogData(
        title = stringResource(R.string.camera_permission_dialog_header),
        body = stringResource(R.string.camera_permission_dialog_description),
        imageDrawable = R.drawable.ic_camera
    )

    // The disabled body is two resources joined by plain concatenation, so any spacing between
    // them must come from the strings themselves.
    val disableDialogData = PermissionDialogData(
        title = stringResource(R.string.permission_camera_disabled_title),
        body = stringResource(R.string.permission_camera_message) + stringResource(
            R.string.permission_disabled
        )
    )

    PermissionResolver(
        type = PermissionType.CAMERA,
        onPermissionsGranted = onPermissionsGranted,
        onPermissionsDenied = onPermissionsDenied,
        rationaleDialogData = rationaleDialogData,
        disabledDialogData = disableDialogData
    )
}

/**
 * Uses the same permission type and titles as BluetoothPermissionResolver, but with car-specific
 * message texts and an explicit null image, so this rationale dialog gets no drawable.
 */
@Composable
fun CarBluetoothPermissionResolver(
    onPermissionsGranted: () -> Unit,
    onPermissionsDenied: () -> Unit
) {
    val rationaleDialogData = PermissionDialogData(
        title = stringResource(R.string.permission_bluetooth_title),
        body = stringResource(R.string.car_permission_bluetooth_rationale_message),
        imageDrawable = null
    )

    val bluetoothDisabledDataData = PermissionDialogData(
        title = stringResource(R.string.permission_bluetooth_disabled_title),
        body = stringResource(R.string.car_permission_bluetooth_disabled_message)
    )

    PermissionResolver(
        type = PermissionType.BLUETOOTH,
        onPermissionsGranted = onPermissionsGranted,
        onPermissionsDenied = onPermissionsDenied,
        rationaleDialogData = rationaleDialogData,
        disabledDialogData = bluetoothDisabledDataData
    )
}

/**
 * Car variant of the location request, with the same LOCATION type, titles and image as
 * LocationPermissionResolver and only the body strings changed.
 */
@Composable
fun CarLocationPermissionResolver(
    onPermissionsGranted: () -> Unit,
    onPermissionsDenied: () -> Unit
) {
    val rationaleDialogData = PermissionDialogData(
        title = stringResource(R.string.permission_location_title),
        body = stringResource(R.string.car_permission_location_message_ble_scan),
        imageDrawable = R.drawable.ic_location
    )

    val locationDisabledDialogData = PermissionDialogData(
        title = stringResource(R.string.permission_location_disabled_title),
        body = stringResource(R.string.car_permission_location_disabled_message_ble_scan)
    )

    PermissionResolver(
        type = PermissionType.LOCATION,
        onPermissionsGranted = onPermissionsGranted,
        onPermissionsDenied = onPermissionsDenied,
        rationaleDialogData = rationaleDialogData,
        disabledDialogData = locationDisabledDialogData
    )
}

/**
 * Requests location in two steps: the foreground LOCATION request first, and only after it is
 * granted the LOCATION_WITH_BACKGROUND request. The caller's onPermissionsGranted is reached only
 * through the second step, while a denial at either step goes straight to onPermissionsDenied.
 */
@Composable
fun GeofenceLocationPermissionResolver(
    onPermissionsGranted: () -> Unit,
    onPermissionsDenied: () -> Unit
) {
    val rationaleDialogData = PermissionDialogData(
        title = stringResource(R.string.permission_location_title),
        body = stringResource(R.string.permission_location_message_geofencing),
        imageDrawable = R.drawable.ic_location
    )

    // Used only in the background step, this dialog appends the all-the-time text to the same
    // geofencing message the first rationale shows.
    val backgroundRationaleDialogData = PermissionDialogData(
        title = stringResource(R.string.permission_location_title),
        body = stringResource(R.string.permission_location_message_geofencing) +
                stringResource(R.string.permission_location_disabled_all_the_time_message),
        imageDrawable = R.drawable.ic_location
    )

    // Both steps share this dialog, whose body reads as the geofencing message, then the
    // all-the-time message, then a line break, then the generic disabled text.
    val geofencingDisabledDialogData = PermissionDialogData(
        title = stringResource(R.string.permission_location_disabled_title),
        body = stringResource(R.string.permission_location_message_geofencing) +
                stringResource(R.string.permission_location_disabled_all_the_time_message) +
                "\n" +
                stringResource(R.string.permission_disabled)
    )

    //FIRST check location-
    val locationGranted = remember {
        mutableStateOf(false)
    }

    // A grant here only flips locationGranted and does not notify the caller yet. Because the
    // state is created with remember, it keeps its value across recompositions but starts at false
    // again if this composable leaves the composition.
    PermissionResolver(
        type = PermissionType.LOCATION,
        onPermissionsGranted = {
            locationGranted.enableState()
        },
        onPermissionsDenied = onPermissionsDenied,
        rationaleDialogData = rationaleDialogData,
        disabledDialogData = geofencingDisabledDialogData
    )

    // isStateTrue reads the state's value during composition, so the write made by enableState
    // schedules a recomposition, and on that pass this block adds the second resolver. Until the
    // first grant this block is not composed, so the background request cannot come first.
    if (locationGranted.isStateTrue()) {
        PermissionResolver(
            type = PermissionType.LOCATION_WITH_BACKGROUND,
            onPermissionsGranted = onPermissionsGranted,
            onPermissionsDenied = onPermissionsDenied,
            rationaleDialogData = backgroundRationaleDialogData,
            disabledDialogData = geofencingDisabledDialogData
        )
    }
}

@Composable
fun LocationPermissionResolver(
    onPermissionsGranted: () -> Unit,
    onPermissionsDenied: () -> Unit
) {
    val rationaleDialogData = PermissionDialogData(
        title = stringResource(R.string.permission_location_title),
        body = stringResource(R.string.permission_location_message_ble_scan),
        imageDrawable = R.drawable.ic_location
    )

    val locationDisabledDialogData = PermissionDialogData(
        title = stringResource(R.string.permission_location_disabled_title),
        body = stringResource(R.string.permission_location_disabled_message_ble_scan)
    )

    PermissionResolver(
        type = PermissionType.LOCATION,
        onPermissionsGranted = onPermissionsGranted,
        onPermissionsDenied = onPermissionsDenied,
        rationaleDialogData = rationaleDialogData,
        disabledDialogData = locationDisabledDialogData
    )
}

/**
 * Passes null for disabledDialogData, so the resolver gets no disabled-dialog content for
 * notifications, and what it shows in that case is decided inside PermissionResolver.
 */
@Composable
fun NotificationsPermissionResolver(
    onPermissionsGranted: () -> Unit,
    onPermissionsDenied: () -> Unit
) {
    val rationaleDialogData = PermissionDialogData(
        title = stringResource(R.string.permission_notification_title),
        body = stringResource(R.string.permission_notification_message),
        imageDrawable = R.drawable.ic_notifications
    )

    PermissionResolver(
        type = PermissionType.NOTIFICATION,
        onPermissionsGranted = onPermissionsGranted,
        onPermissionsDenied = onPermissionsDenied,
        rationaleDialogData = rationaleDialogData,
        disabledDialogData = null
    )
}

/**
 * When called during composition, this read subscribes the composition to later writes of the
 * state.
 */
private fun MutableState<Boolean>.isStateTrue() = this.value

private fun MutableState<Boolean>.setStateValue(value: Boolean) {
    this.value = value
}

/**
 * Sets the flag to true through setStateValue. Nothing in these files sets it back to false, so
 * the background step stays composed for as long as the state is remembered.
 */
private fun MutableState<Boolean>.enableState() {
    this.setStateValue(true)
}
