/*
 * Describes a write command: its name, an untyped request payload, its communication type and the
 * characteristic the command goes to.
 */
package com.daldevio.bleapi.base.entities

interface BLEDeviceWriteCommandInfo : BLEDeviceCommunicationInfo {
    override val communicationName: String
    val commandRequest: Any
    override val bleDeviceCharacteristicCommunicationType:
            BLEDeviceCharacteristicCommunicationType

    val bleDeviceCommandCharacteristicInfo: BLEDeviceCharacteristicInfo
}
