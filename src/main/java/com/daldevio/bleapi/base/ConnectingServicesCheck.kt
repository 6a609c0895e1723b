/*
 * Reports whether a connectivity state is Connecting.Services; any other state gives false.
 */
package com.daldevio.bleapi.base

import com.daldevio.bleapi.base.entities.BLEDeviceConnectivityState

internal suspend fun connectingServicesCheck(
  next: BLEDeviceConnectivityState,
): Boolean {
  return next is BLEDeviceConnectivityState.Connecting.Services
}
