package com.daldevio.bleapi.car.services

import com.daldevio.bleapi.base.entities.BLEDeviceCharacteristicCommunicationType
import com.daldevio.bleapi.base.entities.BLEDeviceWriteNotifyCommandInfo
import com.daldevio.bleapi.base.entities.Response
import com.daldevio.bleapi.base.entities.ResponseType
import com.daldevio.bleapi.car.entities.BLECarDiffuserCommands
import com.daldevio.bleapi.car.entities.BLECarDiffuserNotOnboardedCharacteristicUUID

/**
 *
 * Set LED Brightness BLE Device Command Info,
 * Used for updating diffuser LED brightness
 *
 * @param bleDeviceCommandCharacteristicInfo characteristic info of
 * the characteristic that can be used to write command info,
 * this value will be used for executing the command on BLE Device/Fragrance Diffuser.
 *
 * @param bleDeviceResponseCharacteristicInfo characteristic info of
 * the characteristic on which the device response is received.
 *
 * @param modifier brightness modifier
 */
data class SetLEDBrightnessCommandInfo(
    override val bleDeviceCommandCharacteristicInfo: BLECarDiffuserNotOnboardedService.OnBoardingCommandCharacteristic,
    override val bleDeviceResponseCharacteristicInfo: BLECarDiffuserNotOnboardedService.OnBoardingResponseCharacteristic,
    val modifier: Modifier
) : BLEDeviceWriteNotifyCommandInfo {

    /**
     * Human-readable name of the command
     */
    override val communicationName: String = "Set LED Brightness"

    /**
     * Request Data used for writing BLE device command
     */
    override val commandRequest: Any = Request(modifier = modifier.value)

    /**
     * Specifies characteristic communication type through which the command info
     * will be executed,
     * For this case we will use `WRITE_NOTIFY`.
     */
    override val bleDeviceCharacteristicCommunicationType: BLEDeviceCharacteristicCommunicationType =
        BLEDeviceCharacteristicCommunicationType.WRITE_NOTIFY

    /**
     * Specifies possible response type that you want to listen,
     * Using responses with id `ack` will be returned.
     *
     * In this case we specify `ResponseType.Notify` with SetLEDBrightnessResponse
     * id that we want to listen and return.
     */
    override val responseType: ResponseType = ResponseType.Notify(
        notificationCharacteristicUUID = BLECarDiffuserNotOnboardedCharacteristicUUID.ON_BOARDING_RESPONSE,
        responseClass = SetLEDBrightnessResponse::class.java,
        command = BLECarDiffuserCommands.SET_LED_BRIGHTNESS
    )

    /**
     * Request `SetLEDBrightnessCommandInfo`
     */
    data class Request(
        val modifier: Int,
        val cmd: Int = BLECarDiffuserCommands.SET_LED_BRIGHTNESS.cmd
    )

    /**
     * Possible Device Response of `SetLEDBrightnessCommandInfo` request
     */
    data class SetLEDBrightnessResponse(
        override val ack: Int
    ) : Response

    /**
     * Supported LED brightness Levels
     */
    enum class Modifier(val value: Int) {
        /**
         * Values are 1, 5 and 10, not consecutive, so the ordinal cannot stand in for `value`;
         * commandRequest puts `value` into Request.modifier. SetLEDBrightnessWriteCommandInfo
         * reuses this enum and Request, so a change here alters both the write-notify and the
         * write-only command.
         */
        LOW(1),
        MEDIUM(5),
        /**
         * HIGH sends 10, the largest level. A new level needs its own explicit number, since
         * nothing here derives values from position.
         */
        HIGH(10);
    }
}
