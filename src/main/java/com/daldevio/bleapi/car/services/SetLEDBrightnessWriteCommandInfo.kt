package com.daldevio.bleapi.car.services

import com.daldevio.bleapi.base.entities.BLEDeviceCharacteristicCommunicationType
import com.daldevio.bleapi.base.entities.BLEDeviceWriteCommandInfo
import com.daldevio.bleapi.base.entities.ResponseType
import com.daldevio.bleapi.car.entities.BLECarDiffuserCommands
import com.daldevio.bleapi.car.entities.BLECarDiffuserNotOnboardedCharacteristicUUID

/**
 *
 * Set LED Brightness BLE Device Write only Command Info,
 * Used for updating diffuser LED brightness
 *
 * @param bleDeviceCommandCharacteristicInfo characteristic info of
 * the characteristic that can be used to write command info,
 * this value will be used for executing the command on BLE Device/Fragrance Diffuser.
 *
 * @param modifier brightness modifier
 */
data class SetLEDBrightnessWriteCommandInfo(
    override val bleDeviceCommandCharacteristicInfo: BLECarDiffuserNotOnboardedService.OnBoardingCommandCharacteristic,
    val modifier: SetLEDBrightnessCommandInfo.Modifier
) : BLEDeviceWriteCommandInfo {

    /**
     * Human-readable name of the command
     */
    override val communicationName: String = "Set LED Brightness"

    /**
     * Request Data used for writing BLE device command
     */
    override val commandRequest: Any =
        SetLEDBrightnessCommandInfo.Request(modifier = modifier.value)

    /**
     * Specifies characteristic communication type through which the command info
     * will be executed,
     * For this case we will use `WRITE`.
     */
    override val bleDeviceCharacteristicCommunicationType: BLEDeviceCharacteristicCommunicationType =
        BLEDeviceCharacteristicCommunicationType.WRITE

    /**
     * Specifies possible response type that you want to listen,
     * Using responses with id `ack` will be returned.
     *
     * In this case we specify `ResponseType.Notify` with SetLEDBrightnessResponse
     * id that we want to listen and return.
     */
    override val responseType: ResponseType = ResponseType.Notify(
        notificationCharacteristicUUID = BLECarDiffuserNotOnboardedCharacteristicUUID.ON_BOARDING_RESPONSE,
        responseClass = SetLEDBrightnessCommandInfo.SetLEDBrightnessResponse::class.java,
        command = BLECarDiffuserCommands.SET_LED_BRIGHTNESS
    )

}
