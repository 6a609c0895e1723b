/*
 * Bundles two callbacks: one takes a BLE connectivity error state; the other, reassignable, takes
 * an action to run.
 */
package com.daldevio.designsystem.components

import com.daldevio.base.entities.BLEConnectivityErrorState

data class DeviceSetUpRationalePermissionDialogData(
    val bleConnectivityErrorState: (bleConnectivityErrorState: BLEConnectivityErrorState) -> Unit,
    var enablePermissionClickEvent: (action: () -> Unit) -> Unit
)
