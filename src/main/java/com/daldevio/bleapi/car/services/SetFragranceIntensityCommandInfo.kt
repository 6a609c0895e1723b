/*
 * Describes a write-with-notify command that sets the diffuser's fragrance intensity during
 * onboarding. The chosen enum level is reduced to its integer and paired with the intensity
 * command code in Request. The reply arrives as a notification on the onboarding response UUID and
 * is decoded into SetFragranceIntensityResponse, which carries an ack and the intensity.
 */
package com.daldevio.bleapi.car.services

import com.daldevio.bleapi.base.entities.BLEDeviceCharacteristicCommunicationType
import com.daldevio.bleapi.base.entities.BLEDeviceWriteNotifyCommandInfo
import com.daldevio.bleapi.base.entities.Response
import com.daldevio.bleapi.base.entities.ResponseType
import com.daldevio.bleapi.car.entities.BLECarDiffuserCommands
import com.daldevio.bleapi.car.entities.BLECarDiffuserNotOnboardedCharacteristicUUID

data class SetFragranceIntensityCommandInfo(
    override val bleDeviceCommandCharacteristicInfo: BLECarDiffuserNotOnboardedService.OnBoardingCommandCharacteristic,
    override val bleDeviceResponseCharacteristicInfo: BLECarDiffuserNotOnboardedService.OnBoardingResponseCharacteristic,
    val fragranceIntensity: FragranceIntensity,
) : BLEDeviceWriteNotifyCommandInfo {
    override val communicationName: String = "Set Fragrance Intensity"
    /**
     * Only the integer is sent, so THREE yields Request(intensity = 3, cmd = SET_INTENSITY.cmd).
     */
    override val commandRequest: Any = Request(fragranceIntensity.value)
    override val bleDeviceCharacteristicCommunicationType: BLEDeviceCharacteristicCommunicationType =
        BLEDeviceCharacteristicCommunicationType.WRITE_NOTIFY
    override val responseType: ResponseType = ResponseType.Notify(
        BLECarDiffuserNotOnboardedCharacteristicUUID.ON_BOARDING_RESPONSE,
        SetFragranceIntensityResponse::class.java,
        BLECarDiffuserCommands.SET_INTENSITY
    )

    enum class FragranceIntensity(val value: Int) {
        ZERO(0),
        ONE(1),
        TWO(2),
        THREE(3),
        NONE(99)
    }

    data class Request(
        val intensity: Int,
        val cmd: Int = BLECarDiffuserCommands.SET_INTENSITY.cmd
    )

    data class SetFragranceIntensityResponse(
        override val ack: Int,
        val intensity: Int
    ) : Response
}
