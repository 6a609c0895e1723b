/*
 * Loads the pending payload into the characteristic, logs it together with its bytes, then starts
 * a GATT write.
 */
package com.daldevio.bleapi.base

import android.bluetooth.BluetoothGatt
import com.daldevio.base.logging.d
import com.daldevio.bleapi.base.entities.BLEDeviceInteractionCharacteristic
import com.daldevio.bleapi.base.utility.LogMessage
import com.daldevio.bleapi.base.utility.detail
import timber.log.Timber

fun writeSingleCharacteristic(
    gatt: BluetoothGatt,
    characteristic: BLEDeviceInteractionCharacteristic.Writable.Data,
    manager: BLEDeviceManagerImpl
) : Boolean {

    // Both the logged value and the write read internal.value, so setData must run first.
    characteristic.setData()

    val message = LogMessage()
    message.message = "Writing"
    message.detail(characteristic.internal)
    // Bytes print as a signed list; for example, bytes 0x01, 0x02 and 0xFF are logged as [1, 2,
    // -1].
    message.detail("value", characteristic.internal.value.toList().toString())
    Timber.d(manager.bleLog.loggable, message.build())

    // True only means the write was queued. Completion is reported later through the GATT
    // callback.
    return gatt.writeCharacteristic(characteristic.internal)
}
