/*
 * Describes a write-then-notify exchange that asks the car diffuser for its onboarded flag. A
 * Request holding the GET_ONBOARDED_FLAG code is written to the onboarding command characteristic,
 * and the reply is expected as a notification typed as GetOnBoardedFlagResponse. The caller
 * supplies both characteristics, and every other field is fixed.
 */
package com.daldevio.bleapi.car.services

import com.daldevio.bleapi.base.entities.BLEDeviceCharacteristicCommunicationType
import com.daldevio.bleapi.base.entities.BLEDeviceWriteNotifyCommandInfo
import com.daldevio.bleapi.base.entities.Response
import com.daldevio.bleapi.base.entities.ResponseType
import com.daldevio.bleapi.car.entities.BLECarDiffuserCommands
import com.daldevio.bleapi.car.entities.BLECarDiffuserNotOnboardedCharacteristicUUID

data class GetOnBoardedFlagCommandInfo(
    override val bleDeviceCommandCharacteristicInfo: BLECarDiffuserNotOnboardedService.OnBoardingCommandCharacteristic,
    override val bleDeviceResponseCharacteristicInfo: BLECarDiffuserNotOnboardedService.OnBoardingResponseCharacteristic
) : BLEDeviceWriteNotifyCommandInfo {
    override val communicationName: String = "Get OnBoardedFlag"
    override val commandRequest: Any = Request()
    override val bleDeviceCharacteristicCommunicationType: BLEDeviceCharacteristicCommunicationType =
        BLEDeviceCharacteristicCommunicationType.WRITE_NOTIFY
    /**
     * Pairs the ON_BOARDING_RESPONSE UUID and the reply class with the same command whose code
     * Request sends.
     */
    override val responseType: ResponseType = ResponseType.Notify.invoke(
        BLECarDiffuserNotOnboardedCharacteristicUUID.ON_BOARDING_RESPONSE,
        GetOnBoardedFlagResponse::class.java,
        BLECarDiffuserCommands.GET_ONBOARDED_FLAG
    )

    data class Request(val cmd: Int = BLECarDiffuserCommands.GET_ONBOARDED_FLAG.cmd)

    /**
     * onboarded stays a raw Int, and nothing here maps it to a boolean.
     */
    data class GetOnBoardedFlagResponse(override val ack: Int, val onboarded: Int) : Response
}
