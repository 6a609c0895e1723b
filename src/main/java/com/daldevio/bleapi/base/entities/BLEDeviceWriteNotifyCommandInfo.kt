/*
 * Describes a command that is sent on one characteristic and answered on another. It carries an
 * untyped request payload and the expected response type.
 */
package com.daldevio.bleapi.base.entities

interface BLEDeviceWriteNotifyCommandInfo : BLEDeviceCommunicationInfo {
    override val communicationName: String
    override val responseType: ResponseType

    val commandRequest: Any
    override val bleDeviceCharacteristicCommunicationType:
            BLEDeviceCharacteristicCommunicationType

    val bleDeviceCommandCharacteristicInfo: BLEDeviceCharacteristicInfo
    val bleDeviceResponseCharacteristicInfo: BLEDeviceCharacteristicInfo
}
