/*
 * Gives names to Android's three GATT write-type constants. intValue is the number that
 * Writable.Empty passes to setWriteType.
 */
package com.daldevio.bleapi.base.entities

import android.bluetooth.BluetoothGattCharacteristic

enum class BLEDeviceWriteType(val intValue: Int) {
    WRITE_TYPE_DEFAULT(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT),
    WRITE_TYPE_NO_RESPONSE(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE),
    WRITE_TYPE_SIGNED(BluetoothGattCharacteristic.WRITE_TYPE_SIGNED)
}
