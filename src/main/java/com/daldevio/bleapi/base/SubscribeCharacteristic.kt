/*
 * Enables notifications in two steps. It first sets the local Android notification flag, then
 * writes the characteristic's descriptor to the remote device and returns that write's result.
 */
package com.daldevio.bleapi.base

import android.bluetooth.BluetoothGatt
import com.daldevio.base.logging.d
import com.daldevio.bleapi.base.entities.BLEDeviceInteractionCharacteristic
import com.daldevio.bleapi.base.utility.LogMessage
import com.daldevio.bleapi.base.utility.detail
import timber.log.Timber

fun subscribeCharacteristic(
    gatt: BluetoothGatt,
    characteristic: BLEDeviceInteractionCharacteristic.Subscribable,
    manager: BLEDeviceManagerImpl
) : Boolean  {

    // This result is only logged. A false here still leads to the descriptor write below.
    val success = gatt.setCharacteristicNotification(characteristic.internal, true)

    val message = LogMessage()
    message.message = "Enabled notifications"
    message.detail(
        "success",
        "$success"
    )
    message.detail(characteristic.internal)
    Timber.d(manager.bleLog.loggable, message.build())

    // Nothing here sets the descriptor's value, so whatever value it already holds is written.
    // True only means the write was started.
    return gatt.writeDescriptor(characteristic.descriptor)
}
