/*
 * Forwards every notification it collects, unchanged and in order, to the view model's
 * handleNotification, with no filtering or handling of its own.
 */
package unnamed

import com.daldevio.bleapi.base.entities.Notification
import kotlinx.coroutines.flow.FlowCollector

class NotificationCollector(
    private val viewModel: CarBaseViewModel
) : FlowCollector<Notification> {


    override suspend fun emit(value: Notification) {
        handleNotification(value)
    }

    private suspend fun handleNotification(notification: Notification) {
        viewModel.handleNotification(notification)
    }
}
