/*
 * Collects the notifications that answer a get-running-mode command and mirrors the reported mode
 * into the controller's auto-mode flow; errors are shown under the stored command id.
 */
package unnamed

import com.daldevio.bleapi.base.entities.Notification
import com.daldevio.bleapi.car.services.GetRunningModeCommandInfo
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

class RunningModeCollector(
    private val controller: CarDiffuserController,
    private val commandId: Int
) : FlowCollector<Notification> {
    override suspend fun emit(value: Notification) {
        handleNotification(notification = value)
    }

    private fun handleNotification(notification: Notification) {
        when (notification) {
            is Notification.Success -> (notification.response as? GetRunningModeCommandInfo.GetRunningModeResponse)?.run {
                // A mode of 0 sets the flow to true and any other mode, e.g. 1, sets it to false;
                // a success carrying another response type changes nothing.
                val automatic = mode == 0
                controller.autoModeFlow.update { automatic }
            }
            is Notification.Error -> controller.showError(commandId = commandId, message = notification.message)
        }
    }
}
