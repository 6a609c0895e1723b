/*
 * Describes a write-then-notify command that sends a motion-sensitivity level to the onboarding
 * command characteristic and expects the reply on the onboarding response characteristic. The
 * chosen Sensitivity is turned into its integer and wrapped in a Request, which becomes
 * commandRequest. responseType says that notifications are parsed into SetLEDBrightnessResponse
 * and matched to SET_MOTION_SENSITIVITY.
 */
package com.daldevio.bleapi.car.services

import com.daldevio.bleapi.base.entities.BLEDeviceCharacteristicCommunicationType
import com.daldevio.bleapi.base.entities.BLEDeviceWriteNotifyCommandInfo
import com.daldevio.bleapi.base.entities.Response
import com.daldevio.bleapi.base.entities.ResponseType
import com.daldevio.bleapi.car.entities.BLECarDiffuserCommands
import com.daldevio.bleapi.car.entities.BLECarDiffuserNotOnboardedCharacteristicUUID

data class SetMotionSensitivityCommandInfo(
    override val bleDeviceCommandCharacteristicInfo: BLECarDiffuserNotOnboardedService.OnBoardingCommandCharacteristic,
    override val bleDeviceResponseCharacteristicInfo: BLECarDiffuserNotOnboardedService.OnBoardingResponseCharacteristic,
    val sensitivity: Sensitivity
) : BLEDeviceWriteNotifyCommandInfo {

    data class SetLEDBrightnessResponse(
        override val ack: Int
    ) : Response

    /**
     * cmd defaults to the motion-sensitivity command code, so callers only supply sens.
     */
    data class Request(
        val sens: Int,
        val cmd: Int = BLECarDiffuserCommands.SET_MOTION_SENSITIVITY.cmd
    )

    /**
     * Only three levels exist, and they are sent as 1, 4 or 7; for example, MEDIUM becomes sens =
     * 4.
     */
    enum class Sensitivity(val value: Int) {
        LOW(1),
        MEDIUM(4),
        HIGH(7),
    }

    override val communicationName: String = "Set Motion Sensitivity"

    /**
     * Built once from sensitivity when the object is created; copy() with another level builds a
     * new Request.
     */
    override val commandRequest: Any = Request(sensitivity.value)

    override val bleDeviceCharacteristicCommunicationType: BLEDeviceCharacteristicCommunicationType =
        BLEDeviceCharacteristicCommunicationType.WRITE_NOTIFY

    override val responseType: ResponseType = ResponseType.Notify(
        BLECarDiffuserNotOnboardedCharacteristicUUID.ON_BOARDING_RESPONSE,
        SetLEDBrightnessResponse::class.java,
        BLECarDiffuserCommands.SET_MOTION_SENSITIVITY
    )
}
