/*
 * Collects the notifications that answer a set-motion-sensitivity command. Each success logs the
 * chosen sensitivity value, together with the current auto-mode flag, for the device id derived
 * from the controller's MAC address. Each error is shown under the stored command id.
 */
package unnamed

import com.daldevio.bleapi.base.entities.Notification
import com.daldevio.bleapi.car.services.SetMotionSensitivityCommandInfo
import kotlinx.coroutines.flow.FlowCollector

class MotionSensitivityCollector(
    private val controller: CarDiffuserController,
    private val sensitivity: SetMotionSensitivityCommandInfo.Sensitivity,
    private val commandId: Int
) : FlowCollector<Notification> {
    override suspend fun emit(value: Notification) {
        handleNotification(notification = value)
    }

    private fun handleNotification(notification: Notification) {
        when (notification) {
            is Notification.Success -> controller.logMotionSensitivity(
                deviceId = DeviceIdentifiers.toDeviceId(macAddress = controller.macAddress),
                sensitivity = sensitivity.value,
                automaticMode = controller.autoModeFlow.value)
            is Notification.Error -> controller.showError(commandId = commandId, message = notification.message)
        }
    }
}
