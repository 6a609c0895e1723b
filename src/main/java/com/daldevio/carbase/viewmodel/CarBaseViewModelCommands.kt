/*
 * Sends two car diffuser commands over BLE for CarBaseViewModel: one sets the diffuser name and
 * one reads the fragrance cartridge id. Each asks bleCarDiffuserManager to build a command,
 * executes it, then listens on the notification flow named by the command's Notify response type.
 * Name failures are only logged as batch events, while the cartridge id read reports through the
 * caller's logError and onFinishCommand callbacks.
 */
package com.daldevio.carbase.viewmodel

import com.daldevio.base.utility.DiffuserModel
import com.daldevio.bleapi.base.entities.BLEDeviceConnectivityState
import com.daldevio.bleapi.base.entities.Notification
import com.daldevio.bleapi.base.entities.ResponseType
import com.daldevio.bleapi.car.entities.BLECarDiffuserCommands
import com.daldevio.bleapi.car.services.GetFragranceCartridgeIdCommandInfo
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.withTimeout

internal suspend fun CarBaseViewModel.setDiffuserNameCommand(
    bleDiffuserConnectivityState: BLEDeviceConnectivityState.Connected,
    diffuserName: String
) {
    // The builder may return null, and then nothing is sent; writeOnly depends on diffuserModel
    // and is true for a single model value.
    val command = bleCarDiffuserManager.createSetDiffuserNameCommand(
        bleDeviceConnectivityState = bleDiffuserConnectivityState,
        diffuserName = diffuserName,
        writeOnly = diffuserModel == DiffuserModel.PURA_CAR_PRO
    )

    if (command != null) {
        val notificationInfo = (command.responseType as? ResponseType.Notify<*>)?.info

        bleCarDiffuserManager.executeCommand(
            bleDiffuserConnectivityState = bleDiffuserConnectivityState,
            bleDiffuserCommandInfo = command
        )

        // The command is sent in any case; only a notify response is listened to.
        if (notificationInfo != null) {
            // collect keeps this function suspended for as long as the notification flow emits;
            // Success and None are ignored, and each Error is logged under the SET_DIFFUSER_NAME
            // command code.
            bleCarDiffuserManager.acquireCharacteristicChangedNotification(notificationInfo).collect {
                if (it is Notification.Error) {
                    logErrorBatchEvent(
                        errorCode = BLECarDiffuserCommands.SET_DIFFUSER_NAME.cmd,
                        errorMessage = it.message
                    )
                }
            }
        }
    }
}

internal suspend fun CarBaseViewModel.getFragranceCartridgeId(
    bleDiffuserConnectivityState: BLEDeviceConnectivityState,
    logError: (Throwable) -> Unit,
    onFinishCommand: (id: String?) -> Unit
) {
    try {
        // Everything inside is bounded to 5 seconds; on expiry withTimeout throws
        // TimeoutCancellationException, an Exception, so the catch below logs it and reports null.
        withTimeout(5_000L) {
            // Both casts throw if the state is not Connected or the response type is not Notify,
            // which the catch also turns into logError plus onFinishCommand(null).
            val result = bleCarDiffuserManager.createGetFragranceCartridgeIdCommand(
                bleDeviceConnectivityState = bleDiffuserConnectivityState as BLEDeviceConnectivityState.Connected,
                diffuserFwVersion = _diffuserDetailsData.value.fw
            )?.let { command ->
                val notificationInfo = (command.responseType as ResponseType.Notify<*>).info
                bleCarDiffuserManager.executeCommand(
                    bleDiffuserConnectivityState = bleDiffuserConnectivityState,
                    bleDiffuserCommandInfo = command
                )
                // firstOrNull takes only the first notification and stops collecting; an empty
                // flow yields null here, so result is null too.
                bleCarDiffuserManager.acquireCharacteristicChangedNotification(notificationInfo).firstOrNull()?.run {
                    when (this) {
                        is Notification.Success<*> -> {
                            val cartridgeIdResponse =
                                response as? GetFragranceCartridgeIdCommandInfo.GetFragranceCartridgeIdResponse
                            if (cartridgeIdResponse != null) {
                                updateDiffuserDetailsDataNew {
                                    it.copy(fragranceCartridgeId = cartridgeIdResponse.id)
                                }
                                onFinishCommand.invoke(cartridgeIdResponse.id)
                            } else {
                                // Worked case: a Success whose response is not a cartridge id
                                // response makes this branch null, so the fallback below logs a
                                // NullPointerException. A matched id or an Error yields Unit
                                // instead, which is non-null and skips the fallback.
                                null
                            }
                        }
                        is Notification.Error -> {
                            logError.invoke(Exception(message))
                            onFinishCommand.invoke(null)
                        }
                        else -> Unit
                    }
                }
            }
            // No command, no notification or an unexpected response
            if (result == null) {
                logError.invoke(NullPointerException())
                onFinishCommand.invoke(null)
            }
        }
    } catch (ex: Exception) {
        logError.invoke(ex)
        onFinishCommand.invoke(null)
    }
}
