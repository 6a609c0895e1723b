/*
 * Describes the write-and-notify exchange that switches the not-onboarded car diffuser into OTA
 * mode. A Request carrying the mode and the SET_OTA_MODE command code is the payload for the
 * onboarding command characteristic. The reply is expected as a notification on the onboarding
 * response characteristic, typed as SetOTAModeResponse with an ack value.
 */
package com.daldevio.bleapi.car.services

import com.daldevio.bleapi.base.entities.BLEDeviceCharacteristicCommunicationType
import com.daldevio.bleapi.base.entities.BLEDeviceWriteNotifyCommandInfo
import com.daldevio.bleapi.base.entities.Response
import com.daldevio.bleapi.base.entities.ResponseType
import com.daldevio.bleapi.car.entities.BLECarDiffuserCommands
import com.daldevio.bleapi.car.entities.BLECarDiffuserNotOnboardedCharacteristicUUID

data class SetOTAModeCommandInfo(
    override val bleDeviceCommandCharacteristicInfo: BLECarDiffuserNotOnboardedService.OnBoardingCommandCharacteristic,
    override val bleDeviceResponseCharacteristicInfo: BLECarDiffuserNotOnboardedService.OnBoardingResponseCharacteristic,
    val mode: Int = 1
) : BLEDeviceWriteNotifyCommandInfo {
    override val communicationName: String = "Set OTA Mode"
    /**
     * Built once at construction. Because copy() runs the constructor again, copy(mode = 2) gives
     * a Request with mode 2.
     */
    override val commandRequest: Any = Request(mode)
    override val bleDeviceCharacteristicCommunicationType: BLEDeviceCharacteristicCommunicationType =
        BLEDeviceCharacteristicCommunicationType.WRITE_NOTIFY
    /**
     * Ties the expected notification to the ON_BOARDING_RESPONSE UUID, the SetOTAModeResponse
     * class and the SET_OTA_MODE command.
     */
    override val responseType: ResponseType = ResponseType.Notify(
        BLECarDiffuserNotOnboardedCharacteristicUUID.ON_BOARDING_RESPONSE,
        SetOTAModeResponse::class.java,
        BLECarDiffuserCommands.SET_OTA_MODE
    )

    data class Request(
        val mode: Int,
        val cmd: Int = BLECarDiffuserCommands.SET_OTA_MODE.cmd
    )

    data class SetOTAModeResponse(
        override val ack: Int
    ) : Response
}
