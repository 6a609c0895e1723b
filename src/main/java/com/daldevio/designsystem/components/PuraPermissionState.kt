package com.daldevio.designsystem.components

import com.daldevio.base.entities.PermissionStatusEnum
import com.daldevio.base.entities.PermissionType

interface PuraPermissionState {

    val permissionType: PermissionType
    val permissionStatus: PermissionStatusEnum

    val isFirstTimeAsking: Boolean
    val shouldShowRationale: Boolean
    val wasPermissionRevoked: Boolean

    fun isPermissionGranted(): Boolean
    /**
     * The callback receives the status that results from the request.
     */
    fun launchPermissionRequest(onPermissionResult: (PermissionStatusEnum) -> Unit)
    fun launchPermissionSettings()

    /**
     * The stop call below ends this observation when updates are no longer needed.
     */
    fun observePermissionStateChange(onPermissionStatusChanged: (PermissionStatusEnum) -> Unit)
    fun stopPermissionStateChangeObservation()
}
