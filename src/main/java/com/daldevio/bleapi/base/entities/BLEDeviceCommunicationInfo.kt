/*
 * Describes a named communication with its characteristic communication type and expected response
 * type.
 */
package com.daldevio.bleapi.base.entities

interface BLEDeviceCommunicationInfo {
    val communicationName: String
    val bleDeviceCharacteristicCommunicationType: BLEDeviceCharacteristicCommunicationType
    val responseType: ResponseType
}
