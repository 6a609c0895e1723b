/*
 * Sends the OTA start command, the single byte 0x01, to the control characteristic, then logs it
 * through the manager's logger.
 */
package com.daldevio.bleapi.base

import com.daldevio.base.logging.d
import com.daldevio.bleapi.base.entities.BLEDeviceConnectivityState
import com.daldevio.bleapi.base.entities.BLEDeviceInteractionCharacteristic
import com.daldevio.bleapi.base.utility.LogMessage
import timber.log.Timber
import kotlinx.coroutines.CoroutineScope
internal suspend fun CoroutineScope.writeOtaControl(
    bleManager: BLEDeviceManagerImpl,
    dev: BLEDeviceConnectivityState.Connected,
    char: BLEDeviceInteractionCharacteristic.Writable.Empty
) {
    // The logging below runs only after this write returns; if the write throws, nothing is
    // logged.
    bleManager.writeSingle(dev, char.withData(byteArrayOf(0x01)))
    val log = bleManager.bleLog
    val message = LogMessage()
    message.message = "wrote start of OTA to OtaControl"
    // Keep this logged value equal to the byte written above.
    message.detail("otastart", 0x01.toByte())
    Timber.d(log.loggable, message.build(), null)
}
