/*
 * Writes one OTA data chunk to a writable characteristic and returns the write callback response
 * from the manager.
 */
package com.daldevio.bleapi.base

import com.daldevio.bleapi.base.entities.BLEDeviceConnectivityState
import com.daldevio.bleapi.base.entities.BLEDeviceInteractionCharacteristic
import com.daldevio.bleapi.base.entities.BLEGATTCallbackResponse
import kotlinx.coroutines.CoroutineScope
internal suspend fun CoroutineScope.writeOtaChunk(
    bleManager: BLEDeviceManagerImpl,
    dev: BLEDeviceConnectivityState.Connected,
    char: BLEDeviceInteractionCharacteristic.Writable.Empty,
    chunk: ByteArray
): BLEGATTCallbackResponse.OnCharacteristicWrite {
    // The chunk is attached as-is, so any sizing or splitting must happen before this call.
    return bleManager.writeSingle(dev, char.withData(chunk))
}
