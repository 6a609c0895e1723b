/*
 * Switches a connected car diffuser between automatic and manual running mode. It records the
 * requested mode locally, builds and sends the BLE command, then passes the first matching
 * notification to a collector. Every exception other than cancellation is reported as a
 * communication failure for this command.
 */
package com.daldevio.cardiffusercontrol

import com.daldevio.base.utility.DiffuserModel
import com.daldevio.bleapi.base.entities.BLEDeviceConnectivityState
import com.daldevio.bleapi.base.entities.ResponseType
import com.daldevio.bleapi.base.entities.exception.BLECharacteristicNotSupportedException
import com.daldevio.bleapi.base.entities.exception.BLEDiffuserCommunicationException
import com.daldevio.bleapi.base.entities.exception.BLEServiceNotSupportedException
import com.daldevio.bleapi.car.entities.BLECarDiffuserCommands
import com.daldevio.bleapi.car.services.SetRunningModeCommandInfo
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.flow.update

internal suspend fun CarDiffuserController.setRunningModeCommandExecution(
    isAutoModeEnabled: Boolean,
    bleDiffuserConnectivityState: BLEDeviceConnectivityState.Connected
) {
    val command = BLECarDiffuserCommands.SET_RUNNING_MODE.cmd
    try {
        val mode = if (isAutoModeEnabled) SetRunningModeCommandInfo.Mode.AUTO else SetRunningModeCommandInfo.Mode.MANUAL

        // The local mode flag is set before the command is sent, so it shows the request even if
        // sending fails afterwards.
        _diffuserRunningModeMode.update { isAutoModeEnabled }

        // The last flag is true only for the PURA_CAR_PRO model; a null result means no command is
        // sent and nothing is collected.
        val setRunningModeCommandInfo = bleCarDiffuserManager.createSetRunningModeCommand(
            bleDiffuserConnectivityState,
            mode,
            diffuserModel == DiffuserModel.PURA_CAR_PRO
        )
        setRunningModeCommandInfo?.let { info ->
            val responseInfo = (setRunningModeCommandInfo.responseType as ResponseType.Notify<*>).info
            bleCarDiffuserManager.executeCommand(bleDiffuserConnectivityState, info)
            // Only the first notification answering the command is handled
            bleCarDiffuserManager.acquireCharacteristicChangedNotification(responseInfo)
                .take(1)
                .collect(SetRunningModeCollector(this@setRunningModeCommandExecution, isAutoModeEnabled, command))
        }
    } catch (e: BLEServiceNotSupportedException) {
        onGenericBLECommunicationFailure(command, e.message)
    } catch (e: BLECharacteristicNotSupportedException) {
        onGenericBLECommunicationFailure(command, e.message)
    } catch (e: BLEDiffuserCommunicationException) {
        onGenericBLECommunicationFailure(command, e.message)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        onGenericBLECommunicationFailure(command, e.message.toString())
    }
}
