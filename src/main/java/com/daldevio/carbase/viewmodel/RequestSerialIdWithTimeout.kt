/*
 * Asks a connected car diffuser for its serial id over BLE and waits up to five seconds for the
 * answer. The command is built, executed, and then the first notification on its characteristic is
 * read. A serial id either goes to the optional callback or, without one, is stored in the
 * diffuser details, after a batch event is logged if the stored id was invalid.
 */
package com.daldevio.carbase.viewmodel

import com.daldevio.bleapi.base.entities.BLEDeviceConnectivityState
import com.daldevio.bleapi.base.entities.Notification
import com.daldevio.bleapi.base.entities.ResponseType
import com.daldevio.bleapi.car.services.GetSerialIdCommandInfo
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.withTimeout

internal suspend fun CarBaseViewModel.requestSerialIdWithTimeout(
    bleDiffuserConnectivityState: BLEDeviceConnectivityState,
    logError: (Throwable) -> Unit,
    onFinishCommand: ((String?) -> Unit)?
) {
    try {
        // 5 * 1000 ms; when it runs out, withTimeout throws TimeoutCancellationException, an
        // Exception, so the catch below logs it and gives the callback null.
        withTimeout(5 * 1000) {
            // The cast to Connected throws for any other state, and so does the later cast of the
            // response type to Notify; both land in the catch. A null command skips straight to
            // the fallback after the let.
            bleCarDiffuserManager.createGetSerialIdCommand(
                    bleDeviceConnectivityState = bleDiffuserConnectivityState as BLEDeviceConnectivityState.Connected,
                    diffuserFwVersion = _diffuserDetailsData.value.fw,
            )?.let { commandInfo ->
                val notificationInfo = (commandInfo.responseType as ResponseType.Notify<*>).info
                bleCarDiffuserManager.executeCommand(
                    bleDiffuserConnectivityState = bleDiffuserConnectivityState,
                    bleDiffuserCommandInfo = commandInfo,
                )
                // Only the first notification is taken; if the flow ends without one, firstOrNull
                // gives null and control reaches the fallback.
                bleCarDiffuserManager
                    .acquireCharacteristicChangedNotification(notificationInfo)
                    .firstOrNull()?.let { notification ->
                        when (notification) {
                            is Notification.Success<*> -> {
                                (notification.response as? GetSerialIdCommandInfo.GetSerialIdResponse)?.let { response ->
                                    val diffuserDetailsData = _diffuserDetailsData.value
                                    // With a callback the id, possibly null, is only passed on and
                                    // nothing is stored.
                                    if (onFinishCommand != null) {
                                        onFinishCommand(response.sn)
                                    } else {
                                        // Checks the id stored before this update, so the batch
                                        // event is logged only when that old id is invalid and the
                                        // new one is not null.
                                        if (diffuserDetailsData.isSerialIdInvalid())
                                            response.sn?.let { callRegisterSerialIdBatchEvent(it) }
                                        updateDiffuserDetailsDataNew { diffuserDetailsData ->
                                            diffuserDetailsData.copy(serialId = response.sn)
                                        }
                                    }
                                    // Skips the fallback error report below.
                                    return@withTimeout
                                }
                            }

                            is Notification.Error -> {
                                // Without a callback, control leaves the when and also reaches the
                                // fallback below, which logs a second error.
                                logError(Exception(notification.message))
                                onFinishCommand?.let {
                                    it(null)
                                    return@withTimeout
                                }
                            }

                            else -> return@withTimeout
                        }
                    }
            }
            // No command, no notification or no usable response: report it and finish without a serial id
            logError(NullPointerException())
            onFinishCommand?.invoke(null)
        }
    } catch (error: Exception) {
        // Also catches exceptions thrown by the manager calls and by the callbacks.
        logError(error)
        onFinishCommand?.invoke(null)
    }
}
