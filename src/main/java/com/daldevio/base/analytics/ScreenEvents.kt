/*
 * Maps each permission type to the screen event of the screen that asks for that permission.
 */
package com.daldevio.base.analytics

import com.daldevio.base.entities.PermissionType

fun PermissionType.toPermissionScreenEvent(): ScreenEvent  {
    return when(this) {
        PermissionType.LOCATION -> LocationPermissionScreenEvent()
        PermissionType.CAMERA ->  CameraPermissionScreenEvent()
        PermissionType.BLUETOOTH -> NearbyDiffusersPermissionScreenEvent()
        PermissionType.NOTIFICATION -> NotificationPermissionScreenEvent()
        // Both location variants report the same location permission screen. Because the when has
        // no else branch, a new PermissionType value will not compile until it is mapped here.
        PermissionType.LOCATION_WITH_BACKGROUND -> LocationPermissionScreenEvent()
    }
}
