/*
 * Describes one write-then-notify exchange with a car diffuser that is not yet onboarded: a
 * Request holding the LED brightness command code is sent over the onboarding command
 * characteristic, and the reply on the onboarding response characteristic is typed as
 * GetLEDBrightnessResponse.
 */
package com.daldevio.bleapi.car.services

import com.daldevio.bleapi.base.entities.BLEDeviceCharacteristicCommunicationType
import com.daldevio.bleapi.base.entities.BLEDeviceWriteNotifyCommandInfo
import com.daldevio.bleapi.base.entities.Response
import com.daldevio.bleapi.base.entities.ResponseType
import com.daldevio.bleapi.car.entities.BLECarDiffuserCommands
import com.daldevio.bleapi.car.entities.BLECarDiffuserNotOnboardedCharacteristicUUID

internal data class GetLEDBrightnessCommandInfo internal constructor(
    override val bleDeviceCommandCharacteristicInfo: BLECarDiffuserNotOnboardedService.OnBoardingCommandCharacteristic,
    override val bleDeviceResponseCharacteristicInfo: BLECarDiffuserNotOnboardedService.OnBoardingResponseCharacteristic
) : BLEDeviceWriteNotifyCommandInfo {
    /**
     * Its only field is the command code, so a default Request() always asks for LED brightness.
     */
    data class Request(
        val cmd: Int = BLECarDiffuserCommands.GET_LED_BRIGHTNESS.cmd
    )

    data class GetLEDBrightnessResponse(
        override val ack: Int,
        val modifier: Int
    ) : Response

    override val communicationName = "Get LEDBrightness"
    override val commandRequest: Any = Request()
    override val bleDeviceCharacteristicCommunicationType =
        BLEDeviceCharacteristicCommunicationType.WRITE_NOTIFY
    /**
     * Ties the reply to the ON_BOARDING_RESPONSE UUID, the class to build it as, and the same
     * command constant the Request carries.
     */
    override val responseType: ResponseType = ResponseType.Notify(
        BLECarDiffuserNotOnboardedCharacteristicUUID.ON_BOARDING_RESPONSE,
        GetLEDBrightnessResponse::class.java,
        BLECarDiffuserCommands.GET_LED_BRIGHTNESS,
    )
}
