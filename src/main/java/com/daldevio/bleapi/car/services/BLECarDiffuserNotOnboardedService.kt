/*
 * Wraps the not-onboarded GATT service and four of its characteristics (onboarding command,
 * onboarding response, OTA command and OTA data) in the library's info types. The companion from
 * finds the service by UUID in a discovered service list. Each nested class's from finds its own
 * characteristic by UUID in a characteristic list and binds it to a caller-supplied service info.
 * All five lookups behave alike: the first match in list order wins, and no match or an empty list
 * gives null, so each result must be null-checked on its own.
 */
package com.daldevio.bleapi.car.services

import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattService

import com.daldevio.bleapi.base.entities.BLEDeviceCharacteristicInfo
import com.daldevio.bleapi.base.entities.BLEDeviceServiceInfo
import com.daldevio.bleapi.car.entities.BLECarDiffuserNotOnboardedCharacteristicUUID
import com.daldevio.bleapi.car.entities.BLECarDiffuserServiceUUID

/**
 * Only serviceName has a default, so the GATT service must always be passed. As a var it can be
 * replaced later, and the name stays unchanged when that happens.
 */
open class BLECarDiffuserNotOnboardedService(
    override val serviceName: String = "Not Onboarded Service",
    override var service: BluetoothGattService
) : BLEDeviceServiceInfo {


    companion object {
        fun from(bluetoothGattServiceList : List<BluetoothGattService>) : BLECarDiffuserNotOnboardedService? {
            // Compares against the NOT_ONBOARDED service UUID; with duplicates, the earliest
            // service in the list is kept.
            val bluetoothGattService : BluetoothGattService? = bluetoothGattServiceList.firstOrNull { bluetoothGattService ->
                bluetoothGattService.uuid == BLECarDiffuserServiceUUID.NOT_ONBOARDED.value
            }
            return bluetoothGattService?.let { BLECarDiffuserNotOnboardedService(service = it) }
        }
    }

    /**
     * Command and response are separate classes located by distinct UUIDs. Each needs its own
     * lookup, and either can come back null while the other is found.
     */
    class OnBoardingCommandCharacteristic(
        override val characteristicName: String = "OnBoarding Command Characteristic",
        override val characteristic: BluetoothGattCharacteristic,
        override val serviceInfo: BLEDeviceServiceInfo
    ) : BLEDeviceCharacteristicInfo {

        companion object {
            fun from(
                bluetoothGattCharacteristicList: List<BluetoothGattCharacteristic>,
                serviceInfo: BLEDeviceServiceInfo
            ) : OnBoardingCommandCharacteristic? {
                // Picks the characteristic whose UUID equals ON_BOARDING_COMMAND; later duplicates
                // in the list are never reached.
                val bluetoothGattCharacteristic : BluetoothGattCharacteristic? =
                    bluetoothGattCharacteristicList.firstOrNull { bluetoothGattCharacteristic ->
                        bluetoothGattCharacteristic.uuid == BLECarDiffuserNotOnboardedCharacteristicUUID.ON_BOARDING_COMMAND.value
                    }

                // The given serviceInfo is stored unchanged; nothing here checks that the
                // characteristic belongs to it.
                return bluetoothGattCharacteristic?.let {
                    OnBoardingCommandCharacteristic(
                        characteristic = it,
                        serviceInfo = serviceInfo
                    )
                }
            }
        }

    }

    class OnBoardingResponseCharacteristic(
        override val characteristicName: String = "OnBoarding Response Characteristic",
        override val characteristic: BluetoothGattCharacteristic,
        override val serviceInfo: BLEDeviceServiceInfo
    ) : BLEDeviceCharacteristicInfo {

        companion object {
            /**
             * The characteristic list and the service info are taken as a pair from the caller. A
             * list lacking ON_BOARDING_RESPONSE yields null.
             */
            fun from(
                bluetoothGattCharacteristicList: List<BluetoothGattCharacteristic>,
                serviceInfo: BLEDeviceServiceInfo
            ) : OnBoardingResponseCharacteristic? {
                val bluetoothGattCharacteristic : BluetoothGattCharacteristic? =
                    bluetoothGattCharacteristicList.firstOrNull { bluetoothGattCharacteristic ->
                        bluetoothGattCharacteristic.uuid == BLECarDiffuserNotOnboardedCharacteristicUUID.ON_BOARDING_RESPONSE.value
                    }

                return bluetoothGattCharacteristic?.let {
                    OnBoardingResponseCharacteristic(
                        characteristic = it,
                        serviceInfo = serviceInfo
                    )
                }
            }
        }

    }
    /**
     * The OTA pair uses OTA_COMMAND and OTA_DATA, which come from the same not-onboarded
     * characteristic UUID enum as the onboarding pair.
     */
    class OTACommandCharacteristic(
        override val characteristicName: String = "OTA Command Characteristic",
        override val characteristic: BluetoothGattCharacteristic,
        override val serviceInfo: BLEDeviceServiceInfo
    ) : BLEDeviceCharacteristicInfo {
        companion object {
            fun from(
                bluetoothGattCharacteristicList: List<BluetoothGattCharacteristic>,
                serviceInfo: BLEDeviceServiceInfo
            ) : OTACommandCharacteristic? {
                val bluetoothGattCharacteristic : BluetoothGattCharacteristic? =
                    bluetoothGattCharacteristicList.firstOrNull { bluetoothGattCharacteristic ->
                        bluetoothGattCharacteristic.uuid == BLECarDiffuserNotOnboardedCharacteristicUUID.OTA_COMMAND.value
                    }

                // Returns null when the list lacks OTA_COMMAND; an empty list returns null
                // straight away.
                return bluetoothGattCharacteristic?.let { OTACommandCharacteristic(characteristic = it, serviceInfo = serviceInfo)}
            }
        }
    }
    class OTADataCharacteristic(
        override val characteristicName: String = "OTA Data Characteristic",
        override val characteristic: BluetoothGattCharacteristic,
        override val serviceInfo: BLEDeviceServiceInfo
    ) : BLEDeviceCharacteristicInfo {
        companion object {
            fun from(
                bluetoothGattCharacteristicList: List<BluetoothGattCharacteristic>,
                serviceInfo: BLEDeviceServiceInfo
            ) : OTADataCharacteristic? {
                val bluetoothGattCharacteristic : BluetoothGattCharacteristic? =
                    bluetoothGattCharacteristicList.firstOrNull { bluetoothGattCharacteristic ->
                        bluetoothGattCharacteristic.uuid == BLECarDiffuserNotOnboardedCharacteristicUUID.OTA_DATA.value
                    }

                // A found OTA data characteristic keeps the default name, because only the
                // characteristic and serviceInfo are passed here.
                return bluetoothGattCharacteristic?.let { OTADataCharacteristic(characteristic = it, serviceInfo = serviceInfo)}
            }
        }
    }


}
