/*
 * Models the get-device-details exchange as a write-then-notify command over the onboarding
 * characteristics. A Request carrying the GET_DEVICE_DETAILS code is written, and the notification
 * reply is typed as DiffuserDetailsResponse.
 */
package com.daldevio.bleapi.car.services

import com.daldevio.bleapi.base.entities.BLEDeviceCharacteristicCommunicationType
import com.daldevio.bleapi.base.entities.BLEDeviceWriteNotifyCommandInfo
import com.daldevio.bleapi.base.entities.Response
import com.daldevio.bleapi.base.entities.ResponseType
import com.daldevio.bleapi.car.entities.BLECarDiffuserCommands
import com.daldevio.bleapi.car.entities.BLECarDiffuserNotOnboardedCharacteristicUUID

data class DiffuserDetailsCommandInfo(
    override val bleDeviceCommandCharacteristicInfo: BLECarDiffuserNotOnboardedService.OnBoardingCommandCharacteristic,
    override val bleDeviceResponseCharacteristicInfo: BLECarDiffuserNotOnboardedService.OnBoardingResponseCharacteristic,
): BLEDeviceWriteNotifyCommandInfo {
    data class Request(val cmd: Int = BLECarDiffuserCommands.GET_DEVICE_DETAILS.cmd)
    /**
     * Besides ack, the reply holds mac, fw and hw as non-null strings. env and ota are nullable
     * Ints, so a reply without them still fits this type.
     */
    data class DiffuserDetailsResponse(override val ack:Int, val mac:String, val fw:String, val hw:String, val env:Int?, val ota:Int?):Response

    override val communicationName: String = "Get Diffuser Details"
    override val commandRequest: Any = Request()
    override val bleDeviceCharacteristicCommunicationType: BLEDeviceCharacteristicCommunicationType = BLEDeviceCharacteristicCommunicationType.WRITE_NOTIFY

    /**
     * Uses the same response UUID as the clear-onboarded-flag command. The command enum passed
     * here matches Request's default code, so change both together.
     */
    override val responseType: ResponseType = ResponseType.Notify(BLECarDiffuserNotOnboardedCharacteristicUUID.ON_BOARDING_RESPONSE, DiffuserDetailsResponse::class.java, BLECarDiffuserCommands.GET_DEVICE_DETAILS)

}
