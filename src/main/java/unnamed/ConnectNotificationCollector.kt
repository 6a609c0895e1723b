/*
 * Routes each notification from a connection flow to the view model: successes go to its
 * characteristic-change handler, errors go to its device-details error handler along with the
 * showErrors flag, and other kinds are dropped.
 */
package unnamed

import com.daldevio.bleapi.base.entities.Notification
import kotlinx.coroutines.flow.FlowCollector

class ConnectNotificationCollector(
    private val viewModel: CarBaseViewModel,
    private val showErrors: Boolean
): FlowCollector<Notification> {
    override suspend fun emit(value: Notification) {
        handleNotification(value)
    }

    private suspend fun handleNotification(notification: Notification) {
        when (notification) {
            is Notification.Success -> viewModel.handleCharacteristicChanged(notification)
            is Notification.Error -> viewModel.handleDeviceDetailsError(showErrors, notification.message)
            else -> {}
        }
    }
}
