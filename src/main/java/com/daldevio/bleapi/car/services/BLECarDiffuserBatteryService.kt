/*
 * Wraps the battery GATT service and its battery characteristic in the library's service and
 * characteristic info types. The outer from looks up the service by its UUID in a discovered
 * service list. The nested from looks up the characteristic in a characteristic list and ties any
 * match to a service info that the caller supplies.
 */
package com.daldevio.bleapi.car.services

import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattService

import com.daldevio.bleapi.base.entities.BLEDeviceCharacteristicInfo
import com.daldevio.bleapi.base.entities.BLEDeviceServiceInfo
import com.daldevio.bleapi.car.entities.BLECarDiffuserBatteryCharacteristicUUID
import com.daldevio.bleapi.car.entities.BLECarDiffuserServiceUUID

/**
 * Only serviceName has a default, so the GATT service must always be passed. Because service is a
 * var, it can be replaced after construction.
 */
open class BLECarDiffuserBatteryService(
    override val serviceName: String = "Battery Service",
    override var service: BluetoothGattService
) : BLEDeviceServiceInfo {


    companion object {
        fun from(bluetoothGattServiceList : List<BluetoothGattService>) : BLECarDiffuserBatteryService? {
            // Matching is by UUID equality in list order, so the first matching entry wins and any
            // duplicates are ignored. An empty list, or one with no match, yields null.
            val bluetoothGattService : BluetoothGattService? = bluetoothGattServiceList.firstOrNull { bluetoothGattService ->
                bluetoothGattService.uuid == BLECarDiffuserServiceUUID.BATTERY.value
            }
            return bluetoothGattService?.let { BLECarDiffuserBatteryService(service = it) }
        }
    }


    class BatteryCharacteristic(
        override val characteristicName: String = "Battery Characteristic",
        override val characteristic: BluetoothGattCharacteristic,
        override val serviceInfo: BLEDeviceServiceInfo
    ) : BLEDeviceCharacteristicInfo {

        companion object {
            fun from(
                bluetoothGattCharacteristicList: List<BluetoothGattCharacteristic>,
                serviceInfo: BLEDeviceServiceInfo
            ) : BatteryCharacteristic? {
                val bluetoothGattCharacteristic : BluetoothGattCharacteristic? =
                    bluetoothGattCharacteristicList.firstOrNull { bluetoothGattCharacteristic ->
                        bluetoothGattCharacteristic.uuid == BLECarDiffuserBatteryCharacteristicUUID.BATTERY.value
                    }

                // The serviceInfo argument is stored exactly as given; nothing here checks that
                // the characteristic list came from that service.
                return bluetoothGattCharacteristic?.let { BatteryCharacteristic(characteristic = it, serviceInfo = serviceInfo)}
            }
        }

    }


}
