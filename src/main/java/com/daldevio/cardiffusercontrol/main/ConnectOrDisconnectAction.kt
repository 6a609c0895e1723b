/*
 * Serves as a click handler that toggles the diffuser connection based on the current connection
 * status. Each dependency is held as a Compose State and is read only inside connectOrDisconnect,
 * so every click uses the latest status and callbacks rather than the ones present at
 * construction. Any status other than CONNECTED or DISCONNECTED, such as CONNECTING, matches
 * neither branch and does nothing.
 */
package com.daldevio.cardiffusercontrol.main

import androidx.compose.runtime.State

import com.daldevio.bleapi.car.utility.BLECarDiffuserConnectionButtonCarStatusType
import com.daldevio.cardiffusercontrol.CarDiffuserController

class ConnectOrDisconnectAction(
    private val controller: CarDiffuserController,
    private val connectionStatus: State<BLECarDiffuserConnectionButtonCarStatusType>,
    private val statusCallback: State<(BLECarDiffuserConnectionButtonCarStatusType) -> Unit>,
    private val disconnectCallback: State<() -> Unit>,
    private val onConnectClicked: State<() -> Unit>,
    private val connectCallback: State<(String, Boolean) -> Unit>,
) : () -> Unit {
    /**
     * Implementing () -> Unit lets this object be passed directly wherever a plain click lambda is
     * expected.
     */
    override fun invoke() = connectOrDisconnect()

    // Toggles the connection: disconnects a connected diffuser, connects a disconnected one.
    fun connectOrDisconnect() {
        if (connectionStatus.value == BLECarDiffuserConnectionButtonCarStatusType.CONNECTED) {
            statusCallback.value(BLECarDiffuserConnectionButtonCarStatusType.DISCONNECTING)
            disconnectCallback.value()
            // A fresh NetworkObserver bound to the same controller is created on every disconnect
            // and handed to the controller.
            controller.executeAfterCleaningTasks(
                NetworkObserver(controller)
            )
        } else if (connectionStatus.value == BLECarDiffuserConnectionButtonCarStatusType.DISCONNECTED) {
            onConnectClicked.value()
            statusCallback.value(BLECarDiffuserConnectionButtonCarStatusType.CONNECTING)
            // The address comes from the controller at click time, so it reflects whatever
            // diffuser the controller currently holds.
            connectCallback.value(controller.diffuserMACAddress, true)
            controller.startAllObservations()
        }
    }
}
