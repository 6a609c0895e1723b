/*
 * Switches a connected car diffuser between automatic and manual running mode. The auto-mode flow
 * is updated first, then the manager builds the command, executes it and collects the response
 * notifications. Each success logs the motion-sensitivity event with the current fragrance
 * intensity, and each error is shown. Exceptions become command errors for SET_RUNNING_MODE,
 * except cancellation, which is rethrown.
 */
package unnamed

import com.daldevio.base.featureflags.FeatureFlags
import com.daldevio.bleapi.base.entities.BLEDeviceConnectivityState
import com.daldevio.bleapi.base.entities.Notification
import com.daldevio.bleapi.base.entities.ResponseType
import com.daldevio.bleapi.base.entities.exception.BLECharacteristicNotSupportedException
import com.daldevio.bleapi.base.entities.exception.BLEDiffuserCommunicationException
import com.daldevio.bleapi.base.entities.exception.BLEServiceNotSupportedException
import com.daldevio.bleapi.car.entities.BLECarDiffuserCommands
import com.daldevio.bleapi.car.services.SetRunningModeCommandInfo
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.update

class SetRunningModeCommand(
    private val automatic: Boolean,
    private val controller: CarDiffuserController,
    private val connected: BLEDeviceConnectivityState.Connected
) {
    suspend operator fun invoke() {
        try {
            val mode = if (automatic) SetRunningModeCommandInfo.Mode.AUTO else SetRunningModeCommandInfo.Mode.MANUAL
            // The flow changes before the device confirms the new mode, and none of the error
            // paths below revert it.
            controller.autoModeFlow.update { automatic }
            // The validate flag is true only for a PURA_CAR_PRO model while the remote
            // useWriteOnlyToSetCarCommands flag is set; a null command skips sending and listening
            // entirely.
            val info = controller.carDiffuserManager.createSetRunningModeCommand(
                connected = connected,
                mode = mode,
                isValidateModeChangeCommand = controller.getDiffuserModel() == DiffuserModel.PURA_CAR_PRO && FeatureFlags.Remote.useWriteOnlyToSetCarCommands)

            if (info != null) {
                // A response type other than Notify throws ClassCastException here, before
                // anything is executed, and lands in the generic Exception catch.
                val notificationInfo = (info.responseType as ResponseType.Notify<*>).info
                controller.carDiffuserManager.executeCommand(connected, info)
                // collect keeps handling every notification until the stream completes or the
                // coroutine is cancelled.
                controller.carDiffuserManager.acquireCharacteristicChangedNotification(
                    notificationInfo = notificationInfo)
                    .collect { result ->
                        when (result) {
                            is Notification.Success -> {
                                val deviceId = DeviceIdentifiers.toDeviceId(controller.macAddress)
                                // The current fragrance intensity, converted with toInt, is what
                                // gets logged as the sensitivity.
                                val intensity = controller.fragranceIntensityFlow.value.toInt()
                                controller.logMotionSensitivity(
                                    deviceId = deviceId,
                                    sensitivity = intensity,
                                    automaticMode = automatic)
                            }
                            is Notification.Error ->
                                controller.showError(commandId = BLECarDiffuserCommands.SET_RUNNING_MODE.cmd, message = result.message)
                        }
                    }
            }
        } catch (e: BLEServiceNotSupportedException) {
            controller.showCommandError(
                commandId = BLECarDiffuserCommands.SET_RUNNING_MODE.cmd,
                errorMessage = e.message)

        } catch (e: BLECharacteristicNotSupportedException) {
            controller.showCommandError(
                commandId = BLECarDiffuserCommands.SET_RUNNING_MODE.cmd,
                errorMessage = e.message)
        } catch (e: BLEDiffuserCommunicationException) {
            controller.showCommandError(
                commandId = BLECarDiffuserCommands.SET_RUNNING_MODE.cmd,
                errorMessage = e.message)
        } catch (e: CancellationException) {
            // Rethrowing keeps cancellation working, since the generic Exception catch below would
            // otherwise swallow it.
            throw e
        } catch (e: Exception) {
            // message may be null, and toString then yields the text "null".
            controller.showCommandError(
                commandId = BLECarDiffuserCommands.SET_RUNNING_MODE.cmd,
                errorMessage = e.message.toString())
        }
    }
}
