/*
 * Sends the same motion-sensitivity command as a plain write. It reuses the Request payload and
 * the Sensitivity values of SetMotionSensitivityCommandInfo, so both classes send identical sens
 * and cmd values for a given level.
 */
package com.daldevio.bleapi.car.services

import com.daldevio.bleapi.base.entities.BLEDeviceCharacteristicCommunicationType
import com.daldevio.bleapi.base.entities.BLEDeviceWriteCommandInfo
import com.daldevio.bleapi.base.entities.ResponseType
import com.daldevio.bleapi.car.entities.BLECarDiffuserCommands
import com.daldevio.bleapi.car.entities.BLECarDiffuserNotOnboardedCharacteristicUUID

data class SetMotionSensitivityWriteCommandInfo(
    override val bleDeviceCommandCharacteristicInfo: BLECarDiffuserNotOnboardedService.OnBoardingCommandCharacteristic,
    val sensitivity: SetMotionSensitivityCommandInfo.Sensitivity
) : BLEDeviceWriteCommandInfo {

    override val communicationName: String = "Set Motion Sensitivity"

    override val commandRequest: Any = SetMotionSensitivityCommandInfo.Request(sensitivity.value)

    /**
     * WRITE here, where the notify variant uses WRITE_NOTIFY; this class declares no response
     * characteristic.
     */
    override val bleDeviceCharacteristicCommunicationType: BLEDeviceCharacteristicCommunicationType =
        BLEDeviceCharacteristicCommunicationType.WRITE

    /**
     * Same onboarding response UUID, response class and command code as in
     * SetMotionSensitivityCommandInfo.
     */
    override val responseType: ResponseType = ResponseType.Notify(
        BLECarDiffuserNotOnboardedCharacteristicUUID.ON_BOARDING_RESPONSE,
        SetMotionSensitivityCommandInfo.SetLEDBrightnessResponse::class.java,
        BLECarDiffuserCommands.SET_MOTION_SENSITIVITY
    )

}
