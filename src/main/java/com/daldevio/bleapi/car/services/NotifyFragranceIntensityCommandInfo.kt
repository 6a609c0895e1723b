/*
 * Describes a write-notify exchange that asks the not-onboarded diffuser for its fragrance
 * intensity. Request is written to the onboarding command characteristic, and the reply arrives as
 * a notification on the onboarding response characteristic, where it is read into
 * GetFragranceIntensityResponse. The caller supplies both characteristic infos, while the command
 * value stays fixed.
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
 * Get Fragrance Intensity.
 *
 * Request
 *      [
 *        cmd
 *      ]
 *
 * Response :
 *      Success Response:
 *           [
 *              intensity
 *           ]
 */
data class NotifyFragranceIntensityCommandInfo(
    override val bleDeviceCommandCharacteristicInfo: BLECarDiffuserNotOnboardedService.OnBoardingCommandCharacteristic,
    override val bleDeviceResponseCharacteristicInfo: BLECarDiffuserNotOnboardedService.OnBoardingResponseCharacteristic,
) : BLEDeviceWriteNotifyCommandInfo {
    override val communicationName: String = "Get Fragrance Intensity"
    override val bleDeviceCharacteristicCommunicationType: BLEDeviceCharacteristicCommunicationType = BLEDeviceCharacteristicCommunicationType.WRITE_NOTIFY
    /**
     * GET_FRAGRANCE_INTENSITY is given here and is also the default of Request.cmd, so change both
     * together when changing the command.
     */
    override val responseType: ResponseType =  ResponseType.Notify(
            BLECarDiffuserNotOnboardedCharacteristicUUID.ON_BOARDING_RESPONSE,
            GetFragranceIntensityResponse::class.java, BLECarDiffuserCommands.GET_FRAGRANCE_INTENSITY)
    /**
     * Built once per instance with the default cmd, so every instance writes the same request.
     */
    override val commandRequest: Any = Request()

    data class Request(
        val cmd: Int = BLECarDiffuserCommands.GET_FRAGRANCE_INTENSITY.cmd
    )

    data class GetFragranceIntensityResponse(
        override val ack: Int,
        val intensity: Int
    ) : Response
}
