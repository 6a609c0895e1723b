/*
 * Suspends for the given delay in milliseconds, then requests the current fragrance intensity,
 * using the state cast to Connected.
 */
package com.daldevio.cardiffusercontrol

import com.daldevio.bleapi.base.entities.BLEDeviceConnectivityState

internal suspend fun CarDiffuserController.tryAskForCurrentFragranceIntensity(
    delay: Long,
    connectionState: BLEDeviceConnectivityState,
) {
    kotlinx.coroutines.delay(delay)
    this.executeGetFragranceIntensity(connectionState as BLEDeviceConnectivityState.Connected)
}
