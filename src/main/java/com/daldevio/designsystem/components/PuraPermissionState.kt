/*
 * Declares a permission-state contract and a composable that backs it with accompanist's
 * multiple-permissions state. Data flows one way: grant, rationale and revocation changes, plus
 * request results, are pushed into the remembered implementation. Control flows the other way: the
 * implementation raises trigger flags, and an effect keyed on them launches the system request or
 * the app settings, then resets the flag. The implementation is returned typed as the interface.
 */
package com.daldevio.designsystem.components

import com.daldevio.base.entities.PermissionStatusEnum
import com.daldevio.base.entities.PermissionType
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import com.google.accompanist.permissions.rememberMultiplePermissionsState
import com.daldevio.base.utility.Preferences
import com.daldevio.base.utility.openAppSystemSettings
import org.koin.compose.koinInject

interface PuraPermissionState {

    val permissionType: PermissionType
    val permissionStatus: PermissionStatusEnum

    val isFirstTimeAsking: Boolean
    val shouldShowRationale: Boolean
    val wasPermissionRevoked: Boolean

    fun isPermissionGranted(): Boolean
    fun launchPermissionRequest(onPermissionResult: (PermissionStatusEnum) -> Unit)
    fun launchPermissionSettings()

    fun observePermissionStateChange(onPermissionStatusChanged: (PermissionStatusEnum) -> Unit)
    fun stopPermissionStateChangeObservation()
}

/**
 * Remember the state of a permission or a permission group.
 */
@Composable
fun rememberPuraPermissionState(
    permissionType: PermissionType,
    preferences: Preferences = koinInject(),
): PuraPermissionState {
    // Keyed on both arguments, so changing either builds a fresh implementation and drops its
    // earlier state.
    val impl = remember(permissionType, preferences) {
        PuraPermissionStateImpl(permissionType, preferences)
    }
    val multiplePermissionsState = rememberMultiplePermissionsState(permissionType.references.toList()) { permissionResult ->
        impl.onPermissionResult(permissionResult)
    }

    // Update permission state when permissions status or rationale status
    // changes
    LaunchedEffect(
        multiplePermissionsState.allPermissionsGranted,
        multiplePermissionsState.shouldShowRationale,
        multiplePermissionsState.revokedPermissions,
    ) {
        // Revocation is reported as true whenever the revoked-permissions list is non-empty.
        impl.updatePermissionState(
            areAllPermissionsGranted = multiplePermissionsState.allPermissionsGranted,
            wasPermissionRevoked = multiplePermissionsState.revokedPermissions.isNotEmpty(),
            shouldShowRationale = multiplePermissionsState.shouldShowRationale,
        )
    }

    // Read here because composition locals can only be read during composition, not inside the
    // effect's coroutine.
    val context = LocalContext.current
    // Launch the permission requests and settings when needed
    LaunchedEffect(
        impl.launchPermissionRequestTrigger,
        impl.launchPermissionSettingsTrigger,
    ) {
        // Resetting matters because the effect restarts only when a key changes. A flag left true
        // would ignore the next trigger.
        if (impl.launchPermissionRequestTrigger) {
            multiplePermissionsState.launchMultiplePermissionRequest()
            impl.resetLaunchPermissionRequestTrigger()
        }

        // If both flags are set in one pass, the permission request runs before the settings
        // screen opens.
        if (impl.launchPermissionSettingsTrigger) {
            context.openAppSystemSettings()
            impl.resetLaunchPermissionSettingsTrigger()
        }
    }

    return impl
}
