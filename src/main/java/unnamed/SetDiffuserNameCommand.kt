/*
 * Builds a set-name command for the connected diffuser and executes it. When the command answers
 * by notification, it listens for replies and reports errors as failures of SET_DIFFUSER_NAME. A
 * null command means nothing is sent.
 */
package unnamed

import com.daldevio.base.featureflags.FeatureFlags
import com.daldevio.bleapi.base.entities.BLEDeviceConnectivityState
import com.daldevio.bleapi.base.entities.Notification
import com.daldevio.bleapi.base.entities.ResponseType
import com.daldevio.bleapi.car.entities.BLECarDiffuserCommands

class SetDiffuserNameCommand(
    private val viewModel: CarBaseViewModel,
    private val connected: BLEDeviceConnectivityState.Connected,
    private val name: String
) {
    suspend operator fun invoke() {
        // The third argument is true only for PURA_CAR_PRO diffusers with the remote
        // useWriteOnlyToSetCarCommands flag on.
        viewModel.carDiffuserManager.createSetDiffuserNameCommand(
            connected,
            name,
            viewModel.diffuserModel == DiffuserModel.PURA_CAR_PRO
                    && FeatureFlags.Remote.useWriteOnlyToSetCarCommands
        )?.let { commandInfo ->
            val responseNotificationInfo =
                (commandInfo.responseType as? ResponseType.Notify<*>)?.info

            viewModel.carDiffuserManager.executeCommand(
                connected,
                commandInfo
            )

            // With a non-Notify response type this is skipped. Otherwise collect suspends invoke
            // until the notification flow ends, and success notifications are ignored.
            responseNotificationInfo?.let { notificationInfo ->
                viewModel.carDiffuserManager.acquireCharacteristicChangedNotification(
                    notificationInfo
                ).collect { notification ->
                    if (notification is Notification.Error) {
                        viewModel.handleCommandError(BLECarDiffuserCommands.SET_DIFFUSER_NAME.cmd, notification.message)
                    }
                }
            }
        }
    }
}
