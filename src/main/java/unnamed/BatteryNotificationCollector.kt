/*
 * Collects BLE notifications. Each successful battery reading is sent to the view model as a
 * battery event and stored as battery details. An error notification goes to the view model's BLE
 * error handler with the error code given at construction.
 */
package unnamed

import com.daldevio.bleapi.base.entities.Notification
import com.daldevio.bleapi.car.entities.DiffuserBatteryDetailsData
import com.daldevio.bleapi.car.services.NotifyDiffuserBatteryInfo
import kotlinx.coroutines.flow.FlowCollector

class BatteryNotificationCollector(
    private val viewModel: CarBaseViewModel,
    private val errorCode: Int
) : FlowCollector<Notification> {

    private suspend fun handleBatteryNotification(notification: Notification) {
        when (notification) {
            is Notification.Success -> {
                // The cast assumes every success here carries a battery response; any other
                // response type throws ClassCastException.
                val battery = (notification.response as NotifyDiffuserBatteryInfo.BatteryResponse).batteryPercent
                viewModel.sendBatteryEvent(
                    DeviceIdentifiers.toDeviceId(viewModel.getMacAddress()),
                    battery,
                    ChargingCommand.BATTERY
                )
                viewModel.setBatteryDetails(DiffuserBatteryDetailsData(battery, null))
            }
            is Notification.Error -> {
                viewModel.handleBleError(errorCode, notification.message)
            }
        }
    }

    override suspend fun emit(value: Notification) {
        handleBatteryNotification(value)
    }
}
