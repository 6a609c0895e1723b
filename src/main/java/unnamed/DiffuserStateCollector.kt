/*
 * Handles notifications for one diffuser-state request. Successes are passed to the view model as
 * general notification values. Errors switch the screen to Progress, then the fragrance-details
 * error handler runs with the showErrors flag. Other notification kinds are ignored.
 */
package unnamed

import com.daldevio.bleapi.base.entities.Notification
import com.daldevio.bleapi.base.entities.NotificationInfo
import com.daldevio.bleapi.car.entities.BLECarDiffuserScreenState
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

class DiffuserStateCollector(
    private val viewModel: CarBaseViewModel,
    private val notificationInfo: NotificationInfo,
    private val showErrors: Boolean
): FlowCollector<Notification> {
    override suspend fun emit(value: Notification) {
        handleNotification(value)
    }

    private suspend fun handleNotification(notification: Notification) {
        when (notification) {
            is Notification.Success -> {
                viewModel.setGeneralNotificationValue(notification)
            }
            is Notification.Error -> {
                // Every command value, including null, lands in the single else branch, so errors
                // are handled the same way for all commands.
                when (notificationInfo.command?.cmd) {
                    else -> {
                        viewModel.screenState.update { oldState ->
                            BLECarDiffuserScreenState.Progress
                        }
                        viewModel.handleFragranceDetailsError(showErrors, notification.message)
                    }
                }
            }
            else -> {}
        }
    }
}
