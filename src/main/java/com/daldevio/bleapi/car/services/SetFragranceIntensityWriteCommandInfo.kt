package com.daldevio.bleapi.car.services

import com.daldevio.bleapi.base.entities.BLEDeviceCharacteristicCommunicationType
import com.daldevio.bleapi.base.entities.BLEDeviceWriteCommandInfo
import com.daldevio.bleapi.base.entities.Response
import com.daldevio.bleapi.base.entities.ResponseType
import com.daldevio.bleapi.car.entities.BLECarDiffuserCommands
import com.daldevio.bleapi.car.entities.BLECarDiffuserNotOnboardedCharacteristicUUID

/**
 *
 * Set Fragrance Intensity BLE Device Command Info,
 * Used for updating fragrance intensity.
 *
 * @param bleDeviceCommandCharacteristicInfo characteristic info of
 * the characteristic that can be used to write command info,
 * this value will be used for executing the command on BLE Device/Fragrance Diffuser.
 *
 * @param fragranceIntensity desired fragrance Intensity Level
 */
data class SetFragranceIntensityWriteCommandInfo(
    override val bleDeviceCommandCharacteristicInfo: BLECarDiffuserNotOnboardedService.OnBoardingCommandCharacteristic,
    val fragranceIntensity: FragranceIntensity,
) : BLEDeviceWriteCommandInfo {

    /**
     * Human-readable name of the command
     */
    override val communicationName: String = "Set Fragrance Intensity"

    /**
     * Request Data used for writing BLE device command
     */
    override val commandRequest: Any = Request(intensity = fragranceIntensity.value)

    /**
     * Specifies characteristic communication type through which the command info
     * will be executed,
     * For this case we will use `WRITE`.
     */
    override val bleDeviceCharacteristicCommunicationType = BLEDeviceCharacteristicCommunicationType.WRITE

    /**
     * Specifies possible response type that you want to listen,
     * Using responses with id `ack` will be returned.
     *
     * In this case we specify `ResponseType.Notify` with SetFragranceIntensityResponse
     * id that we want to listen and return.
     */
    override val responseType: ResponseType = ResponseType.Notify(
        notificationCharacteristicUUID = BLECarDiffuserNotOnboardedCharacteristicUUID.ON_BOARDING_RESPONSE,
        responseClass = SetFragranceIntensityResponse::class.java,
        command = BLECarDiffuserCommands.SET_INTENSITY
    )

    /**
     * Request `SetFragranceIntensityWriteCommandInfo`
     */
    data class Request(
        val intensity: Int,
        val cmd: Int = BLECarDiffuserCommands.SET_INTENSITY.cmd
    )

    /**
     * Possible Device Response of `SetFragranceIntensityWriteCommandInfo` request
     */
    data class SetFragranceIntensityResponse(
        override val ack: Int,
        val intensity: Int
    ) : Response

    /**
     * Supported Fragrance Intensity of Fragrance Diffuser
     */
    enum class FragranceIntensity(val value: Int) {
        /**
         * The device receives `value`, not the ordinal, as Request.intensity. Reordering entries
         * leaves the written value unchanged, but editing a number changes what is sent.
         * SetFragranceIntensityResponse carries intensity as a plain Int, so it is not mapped back
         * to this enum here.
         */
        ZERO(0),
        ONE( 1),
        TWO( 2),
        THREE( 3),
        /**
         * NONE sends 99, outside the 0 to 3 run of the other entries, so code that treats
         * intensity as a range must check for it separately.
         */
        NONE(99);
    }

}
