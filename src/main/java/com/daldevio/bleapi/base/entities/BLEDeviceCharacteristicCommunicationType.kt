/*
 * Enumerates the four communication types a characteristic can be assigned.
 */
package com.daldevio.bleapi.base.entities

enum class BLEDeviceCharacteristicCommunicationType {
    READ, WRITE, NOTIFY, WRITE_NOTIFY
}
