/*
 * Describes the write-and-notify exchange that sets the onboarded flag on the car diffuser. A
 * Request holding only the SET_ONBOARDED_FLAG command code is the payload for the onboarding
 * command characteristic. The reply is expected as a notification on the onboarding response
 * characteristic, typed as SetOnboardedFlagResponse with an ack value.
 */
package com.daldevio.bleapi.car.services

import com.daldevio.bleapi.base.entities.BLEDeviceCharacteristicCommunicationType
import com.daldevio.bleapi.base.entities.BLEDeviceWriteNotifyCommandInfo
import com.daldevio.bleapi.base.entities.Response
import com.daldevio.bleapi.base.entities.ResponseType
import com.daldevio.bleapi.car.entities.BLECarDiffuserCommands
import com.daldevio.bleapi.car.entities.BLECarDiffuserNotOnboardedCharacteristicUUID

data class SetOnBoardedFlagCommandInfo(
    override val bleDeviceCommandCharacteristicInfo: BLECarDiffuserNotOnboardedService.OnBoardingCommandCharacteristic,
    override val bleDeviceResponseCharacteristicInfo: BLECarDiffuserNotOnboardedService.OnBoardingResponseCharacteristic
) : BLEDeviceWriteNotifyCommandInfo {
    override val communicationName: String = "Set OnboardedFlag"
    /**
     * Request takes no caller input, so every instance sends an equal payload; only the
     * characteristics can differ.
     */
    override val commandRequest: Any = Request()
    override val bleDeviceCharacteristicCommunicationType: BLEDeviceCharacteristicCommunicationType =
        BLEDeviceCharacteristicCommunicationType.WRITE_NOTIFY
    /**
     * Expects the notification on ON_BOARDING_RESPONSE, typed as SetOnboardedFlagResponse and tied
     * to SET_ONBOARDED_FLAG.
     */
    override val responseType: ResponseType = ResponseType.Notify(
        BLECarDiffuserNotOnboardedCharacteristicUUID.ON_BOARDING_RESPONSE,
        SetOnboardedFlagResponse::class.java,
        BLECarDiffuserCommands.SET_ONBOARDED_FLAG
    )

    data class Request(
        val cmd: Int = BLECarDiffuserCommands.SET_ONBOARDED_FLAG.cmd
    )

    data class SetOnboardedFlagResponse(
        override val ack: Int
    ) : Response
}
