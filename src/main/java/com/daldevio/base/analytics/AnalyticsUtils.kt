/*
 * Turns a permission type into the matching permission-updated event or primer event, and reads a
 * button-tap custom property as text.
 */
package com.daldevio.base.analytics

import com.daldevio.base.entities.PermissionType

fun getAnalyticsPermissionEvent(
    permissionType: PermissionType,
    permissionState: PermissionState,
    permissionPlace: PermissionPlace
): AnalyticsEvent {
    // This when has no else branch, so a new PermissionType constant stops compilation until it is
    // mapped; LOCATION_WITH_BACKGROUND is logged the same way as LOCATION.
    return when (permissionType) {
        PermissionType.LOCATION -> LocationPermissionUpdated(permissionState, permissionPlace)
        PermissionType.CAMERA -> CameraPermissionUpdated(permissionState, permissionPlace)
        PermissionType.BLUETOOTH -> BluetoothPermissionUpdated(permissionState, permissionPlace)
        PermissionType.NOTIFICATION -> NotificationPermissionUpdated(permissionState, permissionPlace)
        PermissionType.LOCATION_WITH_BACKGROUND -> LocationPermissionUpdated(permissionState, permissionPlace)
    }
}

fun getAnalyticsPermissionPrimer(permissionType: PermissionType, permissionState: PermissionState): AnalyticsEvent {
    // This follows the same mapping as above, so background location also yields LocationPrimer.
    return when (permissionType) {
        PermissionType.LOCATION -> LocationPrimer(permissionState)
        PermissionType.CAMERA -> CameraPrimer(permissionState)
        PermissionType.BLUETOOTH -> BluetoothPrimer(permissionState)
        PermissionType.NOTIFICATION -> NotificationPrimer(permissionState)
        PermissionType.LOCATION_WITH_BACKGROUND -> LocationPrimer(permissionState)
    }
}

/**
 * Returns null when customProperties is null, the key is absent or its stored value is null; any
 * other value goes through toString, so 3 becomes "3".
 */
fun DefaultButtonTappedEvent.getCustomPropertiesValue(key: String): String? {
    return this.customProperties
        ?.get(key)
        ?.toString()
}
