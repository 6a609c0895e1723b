/*
 * Routes each BLE connectivity state to the matching controller handler, but only while the
 * controller allows state changes to be handled. Every handled state first cancels the pending
 * discovery timeout. A Discovered state then marks the connection button as connecting and starts
 * a new timeout. The state is stored as the last one seen whether or not it was handled.
 */
package com.daldevio.cardiffusercontrol

import com.daldevio.bleapi.base.entities.BLEDeviceConnectivityState
import com.daldevio.bleapi.car.utility.BLECarDiffuserConnectionButtonCarStatusType
import kotlinx.coroutines.delay

internal class BleConnectionStateHandler(private val controller: CarDiffuserController) {
    suspend operator fun invoke(state: BLEDeviceConnectivityState) {
        if (controller.shouldHandleBleStateChange()) {
            controller.cancelDiscoveryTimeoutJob()
            when (state) {
                is BLEDeviceConnectivityState.Disconnected ->
                    controller.handleDisconnectedState(state)
                is BLEDeviceConnectivityState.Connecting ->
                    controller.handleConnectingState(state)
                is BLEDeviceConnectivityState.Connected.Default -> {
                    // A Connected.Default state without a changed MTU is ignored here. Only the
                    // one reporting the MTU change moves on to connected handling.
                    if (state.wasMtuChanged) {
                        // Waits 50 ms and then the controller's device-specific delay before the
                        // connected handling runs.
                        delay(50)
                        controller.delayIfSamsungBLEDevice()
                        controller.handleConnectedState(state)
                    }
                }
                is BLEDeviceConnectivityState.Error ->
                    controller.handleErrorState(state)
                is BLEDeviceConnectivityState.Disconnecting ->
                    controller.handleDisconnectingState()
                is BLEDeviceConnectivityState.Discovered -> {
                    controller.updateConnectionButtonStatus(BLECarDiffuserConnectionButtonCarStatusType.CONNECTING)
                    controller.startDiscoveryTimeout(state)
                }
                else -> Unit
            }
        }
        controller.lastBleConnectivityState = state
    }
}
