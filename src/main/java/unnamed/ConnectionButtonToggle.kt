/*
 * Click handler for the connection button that flips the diffuser link according to the button's
 * current status. Every callback is read from its State holder at click time, so the latest
 * lambdas are used rather than those present at construction. Null or transitional statuses fall
 * to the empty branch and the tap is ignored.
 */
package unnamed

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.daldevio.bleapi.car.utility.BLECarDiffuserConnectionButtonCarStatusType

class ConnectionButtonToggle(
    private val controller: CarDiffuserController,
    private val connectionButtonStatus: State<BLECarDiffuserConnectionButtonCarStatusType?>,
    private val connectionStatusRef: State<(BLECarDiffuserConnectionButtonCarStatusType) -> Unit>,
    private val disconnectRef: State<() -> Unit>,
    private val booleanFlag: MutableState<Boolean>,
    private val connectRef: State<(String, Boolean) -> Unit>
) : () -> Unit {
    override fun invoke() {
        when (connectionButtonStatus.value) {
            BLECarDiffuserConnectionButtonCarStatusType.CONNECTED -> {
                // The button shows DISCONNECTING before the disconnect call; the delayed
                // DisconnectFinisher then resumes internet-state observation through the
                // controller.
                connectionStatusRef.value.invoke(
                    BLECarDiffuserConnectionButtonCarStatusType.DISCONNECTING
                )
                disconnectRef.value.invoke()
                controller.runAfterDelay(
                    DisconnectFinisher(
                        controller = controller
                    )
                )
            }

            BLECarDiffuserConnectionButtonCarStatusType.DISCONNECTED -> {
                // Sets the shared MutableState flag before connecting, so other readers of it see
                // the change.
                booleanFlag.value = true
                connectionStatusRef.value.invoke(
                    BLECarDiffuserConnectionButtonCarStatusType.CONNECTING
                )
                // Connects using the controller's MAC address, then starts the controller's
                // observers.
                connectRef.value.invoke(controller.macAddress, true)
                controller.startObservers()
            }

            else -> {}
        }
    }
}
