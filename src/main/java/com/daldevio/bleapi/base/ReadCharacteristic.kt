/*
 * Logs a debug entry describing the characteristic, then asks the Android GATT client to start
 * reading it.
 */
package com.daldevio.bleapi.base

import android.bluetooth.BluetoothGatt
import com.daldevio.base.logging.d
import com.daldevio.bleapi.base.entities.BLEDeviceInteractionCharacteristic
import com.daldevio.bleapi.base.utility.LogMessage
import com.daldevio.bleapi.base.utility.detail
import timber.log.Timber

fun readCharacteristic(
    gatt: BluetoothGatt,
    characteristic: BLEDeviceInteractionCharacteristic.Readable,
    manager: BLEDeviceManagerImpl
) : Boolean {

    // The entry is built and logged before the read, so it is written even when the read request
    // fails.
    val message = LogMessage()
    message.message = "Reading"
    message.detail(characteristic.internal)
    Timber.d(manager.bleLog.loggable, message.build())

    // The result only says whether the read request was started. The value itself arrives later
    // through the GATT callback.
    return gatt.readCharacteristic(characteristic.internal)
}
