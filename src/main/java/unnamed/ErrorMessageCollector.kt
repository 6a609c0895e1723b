/*
 * Logs notification errors as batch events through the view model, tagging each with the fixed
 * errorCode and passing reportErrors through; successes and other kinds produce no action.
 */
package unnamed

import com.daldevio.bleapi.base.entities.Notification
import kotlinx.coroutines.flow.FlowCollector

class ErrorMessageCollector(
    private val viewModel: CarBaseViewModel,
    private val errorCode: Int,
    private val reportErrors: Boolean
): FlowCollector<Notification> {
    override suspend fun emit(value: Notification) {
        handleNotification(value)
    }

    private suspend fun handleNotification(notification: Notification) {
        when (notification) {
            is Notification.Success -> {

            }
            is Notification.Error -> {
                // Called once per error emitted, so a flow that emits several errors logs several
                // events.
                viewModel.logErrorBatchEvent(errorCode, notification.message, reportErrors)
            }
            else -> {

            }
        }
    }
}
