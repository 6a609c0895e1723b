/*
 * Lists each command that can wait until the BLE link is re-established. The set is sealed, so a
 * `when` over it must handle every case. Cases with an argument are data classes that hold just
 * that value, and the rest are data objects.
 */
package com.daldevio.bleapi.car.entities

import com.daldevio.bleapi.car.services.SetFragranceIntensityCommandInfo
import com.daldevio.bleapi.car.services.SetLEDBrightnessCommandInfo
import com.daldevio.bleapi.car.services.SetMotionSensitivityCommandInfo

/**
 * Commands to be executed once the BLE connection has been re-established
 * */
sealed interface BLECommandToExecuteAfterReConnect {
    /**
     * Marks that no command is pending.
     */
    data object None : BLECommandToExecuteAfterReConnect
    data class GetFragranceDetails(val fragranceCode: String) : BLECommandToExecuteAfterReConnect
    data object BLEFirmwareUpdateCommand : BLECommandToExecuteAfterReConnect
    data class BLESetRunningMode(val isAutoModeEnabled: Boolean) : BLECommandToExecuteAfterReConnect
    data object BLESetOnboardedFlagCommand : BLECommandToExecuteAfterReConnect
    /**
     * The setting cases hold the nested value types of the matching command info classes rather
     * than raw numbers or strings.
     */
    data class BLESetFragranceIntensity(val fragranceIntensity: SetFragranceIntensityCommandInfo.FragranceIntensity) : BLECommandToExecuteAfterReConnect
    data class BLESetLEDBrightness(val modifier: SetLEDBrightnessCommandInfo.Modifier) : BLECommandToExecuteAfterReConnect
    data class BLESetMotionSensitivity(val sensitivity: SetMotionSensitivityCommandInfo.Sensitivity) : BLECommandToExecuteAfterReConnect
    data object BLEGetDiffuserDetailsCommand : BLECommandToExecuteAfterReConnect
    data object BLEGetFragranceCartridgeDetailsCommand : BLECommandToExecuteAfterReConnect
}
