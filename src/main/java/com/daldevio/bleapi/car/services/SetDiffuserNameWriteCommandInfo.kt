/*
 * Describes a command that writes a new diffuser name to the onboarding command characteristic.
 * The name is wrapped in a request object and sent as a plain write. The reply is expected as a
 * notification on the onboarding response UUID, tagged with the set-name command code.
 */
package com.daldevio.bleapi.car.services

import com.daldevio.bleapi.base.entities.BLEDeviceCharacteristicCommunicationType
import com.daldevio.bleapi.base.entities.BLEDeviceWriteCommandInfo
import com.daldevio.bleapi.base.entities.ResponseType
import com.daldevio.bleapi.car.entities.BLECarDiffuserCommands
import com.daldevio.bleapi.car.entities.BLECarDiffuserNotOnboardedCharacteristicUUID

data class SetDiffuserNameWriteCommandInfo(
    override val bleDeviceCommandCharacteristicInfo: BLECarDiffuserNotOnboardedService.OnBoardingCommandCharacteristic,
    val diffuserName: String
) : BLEDeviceWriteCommandInfo {
    override val communicationName: String = "Set DiffuserName"
    override val commandRequest: Any = SetDiffuserNameCommandInfo.Request(diffuserName)
    override val bleDeviceCharacteristicCommunicationType: BLEDeviceCharacteristicCommunicationType =
        BLEDeviceCharacteristicCommunicationType.WRITE
    /**
     * The reply is matched by UUID and command code, then decoded into SetDiffuserNameResponse.
     */
    override val responseType: ResponseType = ResponseType.Notify(
        BLECarDiffuserNotOnboardedCharacteristicUUID.ON_BOARDING_RESPONSE,
        SetDiffuserNameCommandInfo.SetDiffuserNameResponse::class.java,
        BLECarDiffuserCommands.SET_DIFFUSER_NAME
    )
}
