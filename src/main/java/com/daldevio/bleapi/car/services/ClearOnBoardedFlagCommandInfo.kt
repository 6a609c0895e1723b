/*
 * Models the clear-onboarded-flag exchange as a write-then-notify command. A Request holding the
 * command code is written to the onboarding command characteristic. The reply is expected as a
 * notification on the onboarding response characteristic, typed as ClearOnboardedFlagResponse.
 */
package com.daldevio.bleapi.car.services

import com.daldevio.bleapi.base.entities.BLEDeviceCharacteristicCommunicationType
import com.daldevio.bleapi.base.entities.BLEDeviceWriteNotifyCommandInfo
import com.daldevio.bleapi.base.entities.Response
import com.daldevio.bleapi.base.entities.ResponseType
import com.daldevio.bleapi.car.entities.BLECarDiffuserCommands
import com.daldevio.bleapi.car.entities.BLECarDiffuserNotOnboardedCharacteristicUUID

data class ClearOnBoardedFlagCommandInfo(
    override val bleDeviceCommandCharacteristicInfo: BLECarDiffuserNotOnboardedService.OnBoardingCommandCharacteristic,
    override val bleDeviceResponseCharacteristicInfo: BLECarDiffuserNotOnboardedService.OnBoardingResponseCharacteristic,
): BLEDeviceWriteNotifyCommandInfo {
    /**
     * The command code defaults from CLEAR__ONBOARDED_FLAG, so Request() needs no arguments;
     * commandRequest depends on that default.
     */
    data class Request(val cmd: Int = BLECarDiffuserCommands.CLEAR__ONBOARDED_FLAG.cmd)
    data class ClearOnboardedFlagResponse(override val ack:Int):Response

    override val communicationName: String = "Clear OnboardedFlag"
    override val commandRequest: Any = Request()
    override val bleDeviceCharacteristicCommunicationType: BLEDeviceCharacteristicCommunicationType = BLEDeviceCharacteristicCommunicationType.WRITE_NOTIFY

    /**
     * Notify links the response UUID, the response class and the same command enum that Request
     * uses, so all three must be changed together.
     */
    override val responseType: ResponseType = ResponseType.Notify(BLECarDiffuserNotOnboardedCharacteristicUUID.ON_BOARDING_RESPONSE, ClearOnboardedFlagResponse::class.java, BLECarDiffuserCommands.CLEAR__ONBOARDED_FLAG)

}
