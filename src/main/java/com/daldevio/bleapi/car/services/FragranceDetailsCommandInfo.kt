/*
 * Describes one write-then-notify exchange that asks the diffuser for its fragrance details. The
 * payload written is a Request carrying the GET_FRAGRANCE_DETAILS command code. The reply is
 * expected as a notification on the ON_BOARDING_RESPONSE characteristic, typed as
 * FragranceDetailsResponse. The caller supplies both characteristics as the not-onboarded
 * service's onboarding command and response pair.
 */
package com.daldevio.bleapi.car.services

import com.daldevio.bleapi.base.entities.BLEDeviceCharacteristicCommunicationType
import com.daldevio.bleapi.base.entities.BLEDeviceWriteNotifyCommandInfo
import com.daldevio.bleapi.base.entities.Response
import com.daldevio.bleapi.base.entities.ResponseType
import com.daldevio.bleapi.car.entities.BLECarDiffuserCommands
import com.daldevio.bleapi.car.entities.BLECarDiffuserNotOnboardedCharacteristicUUID

data class FragranceDetailsCommandInfo(
    override val bleDeviceCommandCharacteristicInfo: BLECarDiffuserNotOnboardedService.OnBoardingCommandCharacteristic,
    override val bleDeviceResponseCharacteristicInfo: BLECarDiffuserNotOnboardedService.OnBoardingResponseCharacteristic
) : BLEDeviceWriteNotifyCommandInfo {
    override val communicationName: String = "Get Fragrance Details"
    /**
     * A new Request is built for each instance, and its default cmd fills in the command code, so
     * nothing needs to be passed.
     */
    override val commandRequest: Any = Request()
    override val bleDeviceCharacteristicCommunicationType: BLEDeviceCharacteristicCommunicationType =
        BLEDeviceCharacteristicCommunicationType.WRITE_NOTIFY
    /**
     * Names the same command constant that Request sends, so keep the two in step when changing
     * either.
     */
    override val responseType: ResponseType = ResponseType.Notify(
        BLECarDiffuserNotOnboardedCharacteristicUUID.ON_BOARDING_RESPONSE,
        FragranceDetailsResponse::class.java,
        BLECarDiffuserCommands.GET_FRAGRANCE_DETAILS
    )

    data class Request(
        val cmd: Int = BLECarDiffuserCommands.GET_FRAGRANCE_DETAILS.cmd
    )

    /**
     * Every field except ack and status is nullable, so a reply that leaves them out still fits
     * this type.
     */
    data class FragranceDetailsResponse(
        override val ack: Int,
        val status: Int,
        val fragrance: String?,
        val runtime: Long?,
        val LowOn: Int?,
        val LowOff: Int?,
        val MedOn: Int?,
        val MedOff: Int?,
        val HighOn: Int?,
        val HighOff: Int?,
    ) : Response
}
