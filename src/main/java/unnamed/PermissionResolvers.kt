package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.res.stringResource
import com.daldevio.base.R
import com.daldevio.base.entities.PermissionType

/**
 * Permission resolver for Nearby Devices.
 *
 * @param onPermissionsGranted triggers callback which can be used to redirect user to another UI screen.
 *
 * @param onPermissionsDenied triggers callback which can be used to redirect user to another UI screen.
 */
@Composable
fun BluetoothPermissionResolver(
    onPermissionsGranted: () -> Unit,
    onPermissionsDenied: () -> Unit
) {
    // The strings are read during composition, so building this dialog info must stay inside the
    // composable.
    val rationalDialogInfo = PermissionDialogInfo(
        title = stringResource(id = R.string.permission_bluetooth_title),
        description = stringResource(id = R.string.permission_bluetooth_rationale_message),
        imageVector = DrawableIds.ic_nearby_devices
    )
    val disabledPermissionDialogInfo = PermissionDialogInfo(
        title = stringResource(id = R.string.permission_bluetooth_disabled_title),
        description = stringResource(id = R.string.permission_bluetooth_disabled_message)
    )
    // Nearby Devices is resolved through PermissionType.BLUETOOTH, the same type
    // CarBluetoothPermissionResolver uses with its own texts.
    resolvePermissions(
        PermissionType.BLUETOOTH,
        onPermissionsGranted,
        onPermissionsDenied,
        rationalDialogInfo,
        disabledPermissionDialogInfo
    )
}

/**
 * Permission resolver for camera.
 *
 * @param onPermissionsGranted triggers callback which can be used to redirect user to another UI screen.
 *
 * @param onPermissionsDenied triggers callback which can be used to redirect user to another UI screen.
 */
@Composable
fun CameraPermissionResolver(
    onPermissionsGranted: () -> Unit,
    onPermissionsDenied: () -> Unit
) {
    val rationalDialogInfo = PermissionDialogInfo(
        title = stringResource(id = R.string.camera_permission_dialog_header),
        description = stringResource(id = R.string.camera_permission_dialog_description),
        imageVector = DrawableIds.ic_camera
    )
    // The "%s%s" format joins the two strings with nothing between them, so spacing depends on the
    // resources.
    val disabledPermissionDialogInfo = PermissionDialogInfo(
        title = stringResource(id = R.string.permission_camera_disabled_title),
        description = String.format(
            "%s%s",
            stringResource(id = R.string.permission_camera_message),
            stringResource(id = R.string.permission_disabled)
        )
    )
    resolvePermissions(
        PermissionType.CAMERA,
        onPermissionsGranted,
        onPermissionsDenied,
        rationalDialogInfo,
        disabledPermissionDialogInfo
    )
}

/**
 * Permission resolver for car devices to access Nearby Devices.
 *
 * @param onPermissionsGranted triggers callback which can be used to redirect user to another UI screen.
 *
 * @param onPermissionsDenied triggers callback which can be used to redirect user to another UI screen.
 */
@Composable
fun CarBluetoothPermissionResolver(
    onPermissionsGranted: () -> Unit,
    onPermissionsDenied: () -> Unit
) {
    // Same title as BluetoothPermissionResolver, but with car-specific texts and a null
    // imageVector.
    val rationalDialogInfo = PermissionDialogInfo(
        title = stringResource(id = R.string.permission_bluetooth_title),
        description = stringResource(id = R.string.car_permission_bluetooth_rationale_message),
        imageVector = null
    )
    // The title is shared with BluetoothPermissionResolver, while the message is car-specific.
    val disabledPermissionDialogInfo = PermissionDialogInfo(
        title = stringResource(id = R.string.permission_bluetooth_disabled_title),
        description = stringResource(id = R.string.car_permission_bluetooth_disabled_message)
    )
    resolvePermissions(
        PermissionType.BLUETOOTH,
        onPermissionsGranted,
        onPermissionsDenied,
        rationalDialogInfo,
        disabledPermissionDialogInfo
    )
}

/**
 * Permission resolver for Location with Geofencing.
 *
 * @param onPermissionsGranted triggers callback which can be used to redirect user to another UI screen.
 *
 * @param onPermissionsDenied triggers callback which can be used to redirect user to another UI screen.
 */
@Composable
fun GeofenceLocationPermissionResolver(
    onPermissionsGranted: () -> Unit,
    onPermissionsDenied: () -> Unit
) {
    val rationalDialogInfo = PermissionDialogInfo(
        title = stringResource(id = R.string.permission_location_title),
        description = stringResource(id = R.string.permission_location_message_geofencing),
        imageVector = DrawableIds.ic_location
    )
    // Joined with no separator, so any spacing between the two texts must come from the string
    // resources.
    val locationBackgroundMessage =
        stringResource(R.string.permission_location_message_geofencing) +
                stringResource(R.string.permission_location_disabled_all_the_time_message)
    // Used only for the background step, in place of the foreground rationale.
    val locationRationalDialogBackgroundInfo = PermissionDialogInfo(
        title = stringResource(R.string.permission_location_title),
        description = locationBackgroundMessage,
        imageVector = DrawableIds.ic_location
    )
    // Shared by both steps. Unlike the background rationale, it puts a newline before the generic
    // disabled text.
    val locationDisabledMessage =
        (stringResource(id = R.string.permission_location_message_geofencing)
                + stringResource(id = R.string.permission_location_disabled_all_the_time_message)
                + "\n" + stringResource(id = R.string.permission_disabled))
    val locationDisabledDialogInfo = PermissionDialogInfo(
        title = stringResource(id = R.string.permission_location_disabled_title),
        description = locationDisabledMessage
    )

    // Remembered so the foreground grant survives recomposition. It starts false, so the
    // background step is not composed until the first grant callback sets it.
    var isLocationEnabled by remember { mutableStateOf(false) }

    // The first step's grant callback only sets the flag and does not notify the caller.
    resolvePermissions(
        type = PermissionType.LOCATION,
        onPermissionsGranted = {
            isLocationEnabled = true
        },
        onPermissionsDenied = onPermissionsDenied,
        rationalDialogInfo = rationalDialogInfo,
        disabledPermissionDialogInfo = locationDisabledDialogInfo
    )

    if (isLocationEnabled) {
        // Background location is requested only after the foreground grant. The caller's
        // onPermissionsGranted fires only from this step, while a denial at either step goes to
        // onPermissionsDenied.
        resolvePermissions(
            type = PermissionType.LOCATION_WITH_BACKGROUND,
            onPermissionsGranted = onPermissionsGranted,
            onPermissionsDenied = onPermissionsDenied,
            rationalDialogInfo = locationRationalDialogBackgroundInfo,
            disabledPermissionDialogInfo = locationDisabledDialogInfo
        )
    }
}

/**
 * Permission resolver for Location.
 *
 * @param onPermissionsGranted triggers callback which can be used to redirect user to another UI screen.
 *
 * @param onPermissionsDenied triggers callback which can be used to redirect user to another UI screen.
 */
@Composable
fun LocationPermissionResolver(
    onPermissionsGranted: () -> Unit,
    onPermissionsDenied: () -> Unit
) {
    val rationalDialogInfo = PermissionDialogInfo(
        title = stringResource(id = R.string.permission_location_title),
        description = stringResource(id = R.string.permission_location_message_ble_scan),
        imageVector = DrawableIds.ic_location
    )
    val locationDisabledDialogInfo = PermissionDialogInfo(
        title = stringResource(id = R.string.permission_location_disabled_title),
        description = stringResource(id = R.string.permission_location_disabled_message_ble_scan)
    )
    // Same LOCATION type as the geofence first step, but with BLE-scan texts and no background
    // step after it.
    resolvePermissions(
        PermissionType.LOCATION,
        onPermissionsGranted,
        onPermissionsDenied,
        rationalDialogInfo,
        locationDisabledDialogInfo
    )
}

/**
 * Permission resolver for Notifications.
 *
 * @param onPermissionsGranted triggers callback which can be used to redirect user to another UI screen.
 *
 * @param onPermissionsDenied triggers callback which can be used to redirect user to another UI screen.
 */
@Composable
fun NotificationsPermissionResolver(
    onPermissionsGranted: () -> Unit,
    onPermissionsDenied: () -> Unit
) {
    val rationalDialogInfo = PermissionDialogInfo(
        title = stringResource(id = R.string.permission_notification_title),
        description = stringResource(id = R.string.permission_notification_message),
        imageVector = DrawableIds.ic_notifications
    )
    // Unlike the other resolvers, this one passes null for the disabled-permission dialog info.
    resolvePermissions(
        PermissionType.NOTIFICATION,
        onPermissionsGranted,
        onPermissionsDenied,
        rationalDialogInfo,
        null
    )
}
