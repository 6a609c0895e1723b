/*
 * Describes one write-then-notify exchange that asks a not-yet-onboarded car diffuser for its
 * battery details. The Request carries only the GET_BATTERY_LEVEL command code. It is the payload
 * for the onboarding command characteristic. The reply is a notification on the
 * ON_BOARDING_RESPONSE characteristic, to be read as NotifyBatteryInfoResponse.
 */
package com.daldevio.bleapi.car.services

import com.daldevio.bleapi.base.entities.BLEDeviceCharacteristicCommunicationType
import com.daldevio.bleapi.base.entities.BLEDeviceWriteNotifyCommandInfo
import com.daldevio.bleapi.base.entities.Response
import com.daldevio.bleapi.base.entities.ResponseType
import com.daldevio.bleapi.car.entities.BLECarDiffuserCommands
import com.daldevio.bleapi.car.entities.BLECarDiffuserNotOnboardedCharacteristicUUID

data class NotifyBatteryInfoCommandInfo(
    override val bleDeviceCommandCharacteristicInfo:
    BLECarDiffuserNotOnboardedService.OnBoardingCommandCharacteristic,
    override val bleDeviceResponseCharacteristicInfo:
    BLECarDiffuserNotOnboardedService.OnBoardingResponseCharacteristic
) : BLEDeviceWriteNotifyCommandInfo {
    override val communicationName: String = "Notify Battery Details"
    /**
     * Built once per instance from the default cmd. It matches the command set in responseType
     * below.
     */
    override val commandRequest: Any = Request()
    override val bleDeviceCharacteristicCommunicationType: BLEDeviceCharacteristicCommunicationType =
        BLEDeviceCharacteristicCommunicationType.WRITE_NOTIFY
    /**
     * Uses the same response characteristic UUID as the serial-number command. Only the response
     * class and the command code tell the two replies apart.
     */
    override val responseType: ResponseType = ResponseType.Notify(
        notificationCharacteristicUUID = BLECarDiffuserNotOnboardedCharacteristicUUID.ON_BOARDING_RESPONSE,
        responseClass = NotifyBatteryInfoResponse::class.java,
        command = BLECarDiffuserCommands.GET_BATTERY_LEVEL
    )

    /**
     * Only ack is required. level, charging and state are nullable Ints, so a reply may leave any
     * of them out. Their codes are not defined in this class.
     */
    data class NotifyBatteryInfoResponse(
        override val ack: Int,
        val level: Int?,
        val charging: Int?,
        val state: Int?
    ) : Response

    /**
     * The only field is the command code, taken from GET_BATTERY_LEVEL.
     */
    data class Request(
        val cmd: Int = BLECarDiffuserCommands.GET_BATTERY_LEVEL.cmd
    )
}
