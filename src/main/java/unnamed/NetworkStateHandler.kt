/*
 * Reacts to network-state events by keeping networkConnectedFlow and the no-internet banner in
 * step with connectivity. When the network returns, it replays a fragrance-code request that
 * FragranceDetailsHandler deferred while offline, then clears the request so it runs once.
 * Failures are only logged.
 */
package unnamed

import com.daldevio.base.logging.e
import com.daldevio.base.utility.Fail
import com.daldevio.base.utility.InProgress
import com.daldevio.base.utility.UseCaseEvent
import com.daldevio.base.utility.Value
import com.daldevio.bleapi.base.entities.BLEDeviceConnectivityState
import com.daldevio.bleapi.car.entities.BLECommandToExecuteAfterReConnect

class NetworkStateHandler(private val controller: CarDiffuserController) {

    suspend fun handle(event: UseCaseEvent) {
        when (event) {
            is InProgress -> {
                // No action needed
            }
            is Value -> {
                // The unchecked cast throws if the event carries a different response type.
                val response = event.responseValues as ObserveNetworkStateUseCase.ObserveNetworkStateResponse
                // FragranceDetailsHandler reads this flag to choose between sending the fragrance
                // code at once and deferring it.
                controller.networkConnectedFlow.value = response.connected

                if (!response.connected) {
                    controller.updateBanner(
                        isAdd = true,
                        type = DiffuserControlStatusBannersType.NO_INTERNET_CONNECTION
                    )
                } else {
                    val fragranceDetails = controller.diffuserDetailsFlow.value
                    controller.updateBanner(
                        isAdd = false,
                        type = DiffuserControlStatusBannersType.NO_INTERNET_CONNECTION
                    )
                    val reconnectCommand = controller.reconnectCommandFlow.value
                    when (reconnectCommand) {
                        is BLECommandToExecuteAfterReConnect.GetFragranceDetails -> {
                            (controller.bleConnectivityFlow.value as? BLEDeviceConnectivityState.Connected)?.let { connectedState ->
                                if (!fragranceDetails.fragranceCode.isNullOrBlank() &&
                                    fragranceDetails.bgImgUrl.isNullOrBlank()
                                ) {
                                    controller.fetchFragranceDetails(connectedState, false)
                                }
                            }
                            // Sent whether or not BLE is connected, and resetting the command to
                            // None afterwards keeps later network events from repeating it.
                            controller.setFragranceCode(reconnectCommand.fragranceCode)
                            controller.setReconnectCommand(BLECommandToExecuteAfterReConnect.None)
                        }
                        else -> {
                        }
                    }
                }
            }
            is Fail -> {
                // The connectivity flag and the banner keep their previous values.
                AppLog.e(controller, "Network connection observation error")
            }
        }
    }
}
