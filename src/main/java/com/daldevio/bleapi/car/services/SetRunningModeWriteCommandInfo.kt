/*
 * Sends the same running-mode request as a plain write to the onboarding command characteristic.
 * It reuses Mode and Request from SetRunningModeCommandInfo, so both command types build identical
 * payloads.
 */
package com.daldevio.bleapi.car.services

import com.daldevio.bleapi.base.entities.BLEDeviceCharacteristicCommunicationType
import com.daldevio.bleapi.base.entities.BLEDeviceWriteCommandInfo
import com.daldevio.bleapi.base.entities.ResponseType
import com.daldevio.bleapi.car.entities.BLECarDiffuserCommands
import com.daldevio.bleapi.car.entities.BLECarDiffuserNotOnboardedCharacteristicUUID

data class SetRunningModeWriteCommandInfo(
    override val bleDeviceCommandCharacteristicInfo: BLECarDiffuserNotOnboardedService.OnBoardingCommandCharacteristic,
    val mode : SetRunningModeCommandInfo.Mode
) : BLEDeviceWriteCommandInfo {


    override val communicationName: String = "Set Running Mode"

    /**
     * Same payload as the write-notify variant; for example AUTO gives Request(mode = 0, cmd =
     * SET_RUNNING_MODE.cmd).
     */
    override val commandRequest: Any = SetRunningModeCommandInfo.Request(mode = mode.value)

    override val bleDeviceCharacteristicCommunicationType: BLEDeviceCharacteristicCommunicationType = BLEDeviceCharacteristicCommunicationType.WRITE

    /**
     * Declares the same notification descriptor as SetRunningModeCommandInfo: the
     * ON_BOARDING_RESPONSE UUID, the SetLEDBrightnessResponse class and the SET_RUNNING_MODE
     * command.
     */
    override val responseType: ResponseType = ResponseType.Notify(
        notificationCharacteristicUUID = BLECarDiffuserNotOnboardedCharacteristicUUID.ON_BOARDING_RESPONSE,
        responseClass = SetRunningModeCommandInfo.SetLEDBrightnessResponse::class.java,
        command = BLECarDiffuserCommands.SET_RUNNING_MODE,
    )


}
