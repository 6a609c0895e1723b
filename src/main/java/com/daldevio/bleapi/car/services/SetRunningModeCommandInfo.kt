/*
 * Sets the running mode on the not-onboarded diffuser service as a write-then-notify exchange. The
 * chosen Mode's integer goes into a Request along with the SET_RUNNING_MODE command code, and that
 * request is written to the onboarding command characteristic. The reply is expected as a
 * notification on ON_BOARDING_RESPONSE and read into SetLEDBrightnessResponse, which carries only
 * an ack.
 */
package com.daldevio.bleapi.car.services

import com.daldevio.bleapi.base.entities.BLEDeviceCharacteristicCommunicationType
import com.daldevio.bleapi.base.entities.BLEDeviceWriteNotifyCommandInfo
import com.daldevio.bleapi.base.entities.Response
import com.daldevio.bleapi.base.entities.ResponseType
import com.daldevio.bleapi.car.entities.BLECarDiffuserCommands
import com.daldevio.bleapi.car.entities.BLECarDiffuserNotOnboardedCharacteristicUUID

data class SetRunningModeCommandInfo(
    override val bleDeviceCommandCharacteristicInfo: BLECarDiffuserNotOnboardedService.OnBoardingCommandCharacteristic,
    override val bleDeviceResponseCharacteristicInfo: BLECarDiffuserNotOnboardedService.OnBoardingResponseCharacteristic,
    val mode : Mode
) : BLEDeviceWriteNotifyCommandInfo {


    override val communicationName: String = "Set Running Mode"

    /**
     * Built once when the object is created, so it always matches mode; for example MANUAL gives
     * Request(mode = 1, cmd = SET_RUNNING_MODE.cmd).
     */
    override val commandRequest: Any = Request(mode = mode.value)

    override val bleDeviceCharacteristicCommunicationType: BLEDeviceCharacteristicCommunicationType = BLEDeviceCharacteristicCommunicationType.WRITE_NOTIFY

    /**
     * The expected reply is identified by the response characteristic UUID together with the
     * SET_RUNNING_MODE command.
     */
    override val responseType: ResponseType = ResponseType.Notify(
        notificationCharacteristicUUID = BLECarDiffuserNotOnboardedCharacteristicUUID.ON_BOARDING_RESPONSE,
        responseClass = SetLEDBrightnessResponse::class.java,
        command = BLECarDiffuserCommands.SET_RUNNING_MODE,
    )



    /**
     * The integer value, not the enum name, is what goes into the request: AUTO is 0 and MANUAL is
     * 1.
     */
    enum class Mode(val value: Int){

        AUTO(0),
        MANUAL(1)

    }


    data class Request(
        val mode: Int,
        val cmd : Int = BLECarDiffuserCommands.SET_RUNNING_MODE.cmd
    )


    data class SetLEDBrightnessResponse(
        override val ack: Int,
    ) : Response

}
