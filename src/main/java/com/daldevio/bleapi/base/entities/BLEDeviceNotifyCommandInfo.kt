/*
 * Describes a communication that only listens: its name, expected response type, communication
 * type and the characteristic it is notified on.
 */
package com.daldevio.bleapi.base.entities

interface BLEDeviceNotifyCommandInfo : BLEDeviceCommunicationInfo {
    override val communicationName: String
    override val responseType: ResponseType

    override val bleDeviceCharacteristicCommunicationType: BLEDeviceCharacteristicCommunicationType

    val bleDeviceNotifyCharacteristicInfo: BLEDeviceCharacteristicInfo
}
