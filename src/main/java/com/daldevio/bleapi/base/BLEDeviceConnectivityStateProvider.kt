package com.daldevio.bleapi.base

import com.daldevio.bleapi.base.entities.BLEDeviceConnectivityState

/**
 * The update is given as a function of the previous state, so callers change only some properties
 * and keep the rest.
 */
internal interface BLEDeviceConnectivityStateProvider {
    /**
     * Use this function to only change properties related to the BLE connection.
     *
     * Use [BLEDeviceManager.connect]/[BLEDeviceManager.disconnect] if you're trying
     * to connect/disconnect.
     **/
    fun updateBLEDeviceConnectivityState(
        state: (BLEDeviceConnectivityState) -> BLEDeviceConnectivityState
    )
}
