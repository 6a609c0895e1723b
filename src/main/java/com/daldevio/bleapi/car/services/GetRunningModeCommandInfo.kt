/*
 * Describes a write-then-notify exchange that reads the car diffuser's running mode over the same
 * onboarding characteristics as the onboarded-flag query. A Request holding the GET_RUNNING_MODE
 * code is written, and the notified reply is typed as GetRunningModeResponse.
 */
package com.daldevio.bleapi.car.services

import com.daldevio.bleapi.base.entities.BLEDeviceCharacteristicCommunicationType
import com.daldevio.bleapi.base.entities.BLEDeviceWriteNotifyCommandInfo
import com.daldevio.bleapi.base.entities.Response
import com.daldevio.bleapi.base.entities.ResponseType
import com.daldevio.bleapi.car.entities.BLECarDiffuserCommands
import com.daldevio.bleapi.car.entities.BLECarDiffuserNotOnboardedCharacteristicUUID

data class GetRunningModeCommandInfo(
    override val bleDeviceCommandCharacteristicInfo: BLECarDiffuserNotOnboardedService.OnBoardingCommandCharacteristic,
    override val bleDeviceResponseCharacteristicInfo: BLECarDiffuserNotOnboardedService.OnBoardingResponseCharacteristic
) : BLEDeviceWriteNotifyCommandInfo {
    override val communicationName: String = "Get Running Mode"
    override val commandRequest: Any = Request()
    override val bleDeviceCharacteristicCommunicationType: BLEDeviceCharacteristicCommunicationType =
        BLEDeviceCharacteristicCommunicationType.WRITE_NOTIFY
    /**
     * The reply is expected on ON_BOARDING_RESPONSE and tagged with GET_RUNNING_MODE, the same
     * command that Request's default cmd is taken from.
     */
    override val responseType: ResponseType = ResponseType.Notify.invoke(
        BLECarDiffuserNotOnboardedCharacteristicUUID.ON_BOARDING_RESPONSE,
        GetRunningModeResponse::class.java,
        BLECarDiffuserCommands.GET_RUNNING_MODE
    )

    data class Request(val cmd: Int = BLECarDiffuserCommands.GET_RUNNING_MODE.cmd)

    /**
     * mode stays a raw Int, and nothing here maps it to named modes.
     */
    data class GetRunningModeResponse(override val ack: Int, val mode: Int) : Response
}
