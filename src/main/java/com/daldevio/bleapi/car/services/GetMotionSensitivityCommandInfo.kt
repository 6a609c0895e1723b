/*
 * Describes the motion sensitivity query to a car diffuser that is not yet onboarded, in the same
 * write-notify form: the default Request sends the GET_MOTION_SENSITIVITY command code to the
 * onboarding command characteristic, and the notification from the onboarding response
 * characteristic is typed as GetMotionSensitivityResponse.
 */
package com.daldevio.bleapi.car.services

import com.daldevio.bleapi.base.entities.BLEDeviceCharacteristicCommunicationType
import com.daldevio.bleapi.base.entities.BLEDeviceWriteNotifyCommandInfo
import com.daldevio.bleapi.base.entities.Response
import com.daldevio.bleapi.base.entities.ResponseType
import com.daldevio.bleapi.car.entities.BLECarDiffuserCommands
import com.daldevio.bleapi.car.entities.BLECarDiffuserNotOnboardedCharacteristicUUID

internal data class GetMotionSensitivityCommandInfo internal constructor(
    override val bleDeviceCommandCharacteristicInfo: BLECarDiffuserNotOnboardedService.OnBoardingCommandCharacteristic,
    override val bleDeviceResponseCharacteristicInfo: BLECarDiffuserNotOnboardedService.OnBoardingResponseCharacteristic
) : BLEDeviceWriteNotifyCommandInfo {
    data class Request(
        val cmd: Int = BLECarDiffuserCommands.GET_MOTION_SENSITIVITY.cmd
    )

    /**
     * Holds the acknowledgement that Response requires, plus the reported sensitivity in sens.
     */
    data class GetMotionSensitivityResponse(
        override val ack: Int,
        val sens: Int
    ) : Response

    override val communicationName = "Get Motion Sensitivity"
    override val commandRequest: Any = Request()
    override val bleDeviceCharacteristicCommunicationType =
        BLEDeviceCharacteristicCommunicationType.WRITE_NOTIFY
    /**
     * Uses the same command constant as Request, together with the response characteristic UUID
     * and the class the notification becomes.
     */
    override val responseType: ResponseType = ResponseType.Notify(
        BLECarDiffuserNotOnboardedCharacteristicUUID.ON_BOARDING_RESPONSE,
        GetMotionSensitivityResponse::class.java,
        BLECarDiffuserCommands.GET_MOTION_SENSITIVITY,
    )
}
