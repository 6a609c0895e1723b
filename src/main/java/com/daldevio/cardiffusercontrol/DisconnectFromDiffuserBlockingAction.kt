/*
 * Runs a follow-up action once the diffuser has disconnected. When the caller reports a live
 * connection, it suspends until the controller's connection state is Disconnected or Error, then
 * waits 150 ms before running the action. When the caller reports no connection, the action runs
 * at once.
 */
package com.daldevio.cardiffusercontrol

import com.daldevio.bleapi.base.entities.BLEDeviceConnectivityState
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withTimeout

class DisconnectFromDiffuserBlockingAction(private val isConnected : Boolean, private val timeoutMillis : Long, private val actionAfterDisconnecting: () -> Unit, private val controller : CarDiffuserController) {
    suspend fun run(){
        if(isConnected) {
            // If neither state arrives within timeoutMillis, withTimeout throws
            // TimeoutCancellationException and actionAfterDisconnecting is skipped.
            withTimeout(timeoutMillis) {
                controller.diffuserConnectionState.first { it is BLEDeviceConnectivityState.Disconnected || it is BLEDeviceConnectivityState.Error }
                delay(150)
            }
        }
        actionAfterDisconnecting()
    }
}
