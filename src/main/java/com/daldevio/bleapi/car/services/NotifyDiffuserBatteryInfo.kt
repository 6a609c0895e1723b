/*
 * Describes a notify-only exchange in which nothing is written: the diffuser's battery level
 * arrives as notifications, which the Notify response type ties to the battery characteristic and
 * to BatteryResponse.
 */
package com.daldevio.bleapi.car.services

import com.daldevio.bleapi.base.entities.BLEDeviceCharacteristicCommunicationType
import com.daldevio.bleapi.base.entities.BLEDeviceNotifyCommandInfo
import com.daldevio.bleapi.base.entities.Response
import com.daldevio.bleapi.base.entities.ResponseType
import com.daldevio.bleapi.car.entities.BLECarDiffuserBatteryCharacteristicUUID

/**
 * Notify BLE Command
 *
 * A Diffuser device sends Notification on the Battery information on the BATTERY characteristic.
 *
 * Request: No Request
 *
 * Response :
 *      Success Response:
 *           [
 *              batteryPercent
 *           ]
 */

data class NotifyDiffuserBatteryInfo(
    override val bleDeviceNotifyCharacteristicInfo: BLECarDiffuserBatteryService.BatteryCharacteristic,) : BLEDeviceNotifyCommandInfo {
    override val communicationName: String = "Get Battery Details"
    override val bleDeviceCharacteristicCommunicationType: BLEDeviceCharacteristicCommunicationType = BLEDeviceCharacteristicCommunicationType.NOTIFY
    /**
     * Unlike the write-notify commands, no command constant is passed here, because no request is
     * sent.
     */
    override val responseType: ResponseType =  ResponseType.Notify(
            BLECarDiffuserBatteryCharacteristicUUID.BATTERY,
            BatteryResponse::class.java,)

    /**
     * ack defaults to 0, so an instance can be built from batteryPercent alone.
     */
    data class BatteryResponse(
        override val ack: Int = 0,
        val batteryPercent: Int
    ): Response

}
