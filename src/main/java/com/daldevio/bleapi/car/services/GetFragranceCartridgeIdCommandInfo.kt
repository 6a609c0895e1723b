/*
 * Describes the write-then-notify exchange that reads the diffuser's cartridge ID over the
 * not-onboarded service's onboarding characteristics. The Request holding the GET_CARTRIDGE_ID
 * code is written, and the notification on ON_BOARDING_RESPONSE is typed as
 * GetFragranceCartridgeIdResponse. It mirrors the fragrance-details command but adds a minimum
 * firmware version string.
 */
package com.daldevio.bleapi.car.services

import com.daldevio.bleapi.base.entities.BLEDeviceCharacteristicCommunicationType
import com.daldevio.bleapi.base.entities.BLEDeviceWriteNotifyCommandInfo
import com.daldevio.bleapi.base.entities.Response
import com.daldevio.bleapi.base.entities.ResponseType
import com.daldevio.bleapi.car.entities.BLECarDiffuserCommands
import com.daldevio.bleapi.car.entities.BLECarDiffuserNotOnboardedCharacteristicUUID

data class GetFragranceCartridgeIdCommandInfo(
    override val bleDeviceCommandCharacteristicInfo: BLECarDiffuserNotOnboardedService.OnBoardingCommandCharacteristic,
    override val bleDeviceResponseCharacteristicInfo: BLECarDiffuserNotOnboardedService.OnBoardingResponseCharacteristic
) : BLEDeviceWriteNotifyCommandInfo {
    override val communicationName: String = "Get Cartridge ID"
    override val commandRequest: Any = Request()
    override val bleDeviceCharacteristicCommunicationType: BLEDeviceCharacteristicCommunicationType =
        BLEDeviceCharacteristicCommunicationType.WRITE_NOTIFY
    override val responseType: ResponseType = ResponseType.Notify(
        BLECarDiffuserNotOnboardedCharacteristicUUID.ON_BOARDING_RESPONSE,
        GetFragranceCartridgeIdResponse::class.java,
        BLECarDiffuserCommands.GET_CARTRIDGE_ID
    )

    companion object {
        // As a compile-time constant on the companion, it can be read without building the
        // command, and it is held as a plain string, not a parsed version.
        const val MIN_FW_VERSION = "9.1.14"
    }

    data class Request(
        val cmd: Int = BLECarDiffuserCommands.GET_CARTRIDGE_ID.cmd
    )

    /**
     * id is nullable, so a reply with no ID still maps here with only ack set.
     */
    data class GetFragranceCartridgeIdResponse(
        override val ack: Int,
        val id: String?,
    ) : Response
}
