/*
 * Handles notifications from setting the onboarded flag. A success tells the view model onboarding
 * is complete. An error is reported as a failure of the SET_ONBOARDED_FLAG command with its
 * message, and other kinds are ignored.
 */
package unnamed

import com.daldevio.bleapi.base.entities.Notification
import com.daldevio.bleapi.car.entities.BLECarDiffuserCommands
import kotlinx.coroutines.flow.FlowCollector

class OnboardedFlagCollector(
    private val viewModel: CarBaseViewModel
): FlowCollector<Notification> {
    override suspend fun emit(value: Notification) {
        handleNotification(value)
    }

    private suspend fun handleNotification(notification: Notification) {
        when (notification) {
            is Notification.Success -> {
                viewModel.handleOnBoardingComplete()
            }
            is Notification.Error -> {
                viewModel.handleCommandError(BLECarDiffuserCommands.SET_ONBOARDED_FLAG.cmd, notification.message)
            }
            else -> {}
        }
    }
}
