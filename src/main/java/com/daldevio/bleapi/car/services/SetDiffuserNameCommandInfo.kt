/*
 * Describes a write-notify exchange that renames a not-onboarded diffuser. diffuserName is wrapped
 * into Request together with the SET_DIFFUSER_NAME command and written to the onboarding command
 * characteristic. The reply notification on the onboarding response characteristic is read into
 * SetDiffuserNameResponse.
 */
package com.daldevio.bleapi.car.services

import com.daldevio.bleapi.base.entities.BLEDeviceCharacteristicCommunicationType
import com.daldevio.bleapi.base.entities.BLEDeviceWriteNotifyCommandInfo
import com.daldevio.bleapi.base.entities.Response
import com.daldevio.bleapi.base.entities.ResponseType
import com.daldevio.bleapi.car.entities.BLECarDiffuserCommands
import com.daldevio.bleapi.car.entities.BLECarDiffuserNotOnboardedCharacteristicUUID

/**
 * Write Notify BLE Command
 *
 * Set Diffuser Name
 *
 * Request
 *      [
 *        name,
 *        cmd
 *      ]
 * Response
 *      [
 *         ack
 *      ]
 */
data class SetDiffuserNameCommandInfo(
    override val bleDeviceCommandCharacteristicInfo: BLECarDiffuserNotOnboardedService.OnBoardingCommandCharacteristic,
    override val bleDeviceResponseCharacteristicInfo: BLECarDiffuserNotOnboardedService.OnBoardingResponseCharacteristic,
    val diffuserName: String
) : BLEDeviceWriteNotifyCommandInfo {
    override val communicationName: String = "Set DiffuserName"
    override val bleDeviceCharacteristicCommunicationType: BLEDeviceCharacteristicCommunicationType = BLEDeviceCharacteristicCommunicationType.WRITE_NOTIFY
    /**
     * SET_DIFFUSER_NAME here must match the cmd default in Request, or the pair would name two
     * different commands.
     */
    override val responseType: ResponseType =  ResponseType.Notify(
            BLECarDiffuserNotOnboardedCharacteristicUUID.ON_BOARDING_RESPONSE,
            SetDiffuserNameResponse::class.java, BLECarDiffuserCommands.SET_DIFFUSER_NAME)
    /**
     * Built from diffuserName at construction. copy() with a new name runs the constructor again
     * and so rebuilds this request.
     */
    override val commandRequest: Any = Request(diffuserName)

    data class Request (
        val name : String,
        val cmd: Int = BLECarDiffuserCommands.SET_DIFFUSER_NAME.cmd,
    )

    /**
     * Holds only ack, because the rename reply carries no other field.
     */
    data class SetDiffuserNameResponse(
        override val ack: Int) : Response
}
