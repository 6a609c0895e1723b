/*
 * Describes one write-then-notify exchange that asks a not-yet-onboarded car diffuser for its
 * serial number. The Request, which holds only the GET_SERIAL_ID command code, is the payload for
 * the onboarding command characteristic. The reply comes as a notification on the
 * ON_BOARDING_RESPONSE characteristic, to be read as GetSerialIdResponse.
 */
package com.daldevio.bleapi.car.services

import com.daldevio.bleapi.base.entities.BLEDeviceCharacteristicCommunicationType
import com.daldevio.bleapi.base.entities.BLEDeviceWriteNotifyCommandInfo
import com.daldevio.bleapi.base.entities.Response
import com.daldevio.bleapi.base.entities.ResponseType
import com.daldevio.bleapi.car.entities.BLECarDiffuserCommands
import com.daldevio.bleapi.car.entities.BLECarDiffuserNotOnboardedCharacteristicUUID

data class GetSerialIdCommandInfo(
    override val bleDeviceCommandCharacteristicInfo:
    BLECarDiffuserNotOnboardedService.OnBoardingCommandCharacteristic,
    override val bleDeviceResponseCharacteristicInfo:
    BLECarDiffuserNotOnboardedService.OnBoardingResponseCharacteristic
) : BLEDeviceWriteNotifyCommandInfo {
    override val bleDeviceCharacteristicCommunicationType: BLEDeviceCharacteristicCommunicationType =
        BLEDeviceCharacteristicCommunicationType.WRITE_NOTIFY
    override val communicationName: String = "Get Device Serial Number"
    /**
     * Created once per instance. Its cmd default and the command in responseType below both come
     * from GET_SERIAL_ID, so request and reply name the same command.
     */
    override val commandRequest: Any = Request()
    override val responseType: ResponseType = ResponseType.Notify(
        notificationCharacteristicUUID = BLECarDiffuserNotOnboardedCharacteristicUUID.ON_BOARDING_RESPONSE,
        responseClass = GetSerialIdResponse::class.java,
        command = BLECarDiffuserCommands.GET_SERIAL_ID
    )

    /**
     * Only ack is required. The serial number sn is nullable, so a reply without it still fits
     * this type.
     */
    data class GetSerialIdResponse(
        override val ack: Int,
        val sn: String?
    ) : Response

    data class Request(
        val cmd: Int = BLECarDiffuserCommands.GET_SERIAL_ID.cmd
    )

    companion object {
        /**
         * Held as a dotted version string rather than a number.
         */
        const val MIN_FW_VERSION = "9.1.14"
    }
}
