/*
 * Pairs a platform GATT characteristic with service info and a name.
 */
package com.daldevio.bleapi.base.entities

import android.bluetooth.BluetoothGattCharacteristic

interface BLEDeviceCharacteristicInfo {
    val serviceInfo: BLEDeviceServiceInfo
    val characteristicName: String
    val characteristic: BluetoothGattCharacteristic
}
