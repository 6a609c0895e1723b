/*
 * Lists Bluetooth availability states, from unavailable or blocked by permissions to ready.
 */
package com.daldevio.bluetoothapi.common.entity

enum class BleState {
    BLUETOOTH_NOT_AVAILABLE,
    LOCATION_PERMISSION_NOT_GRANTED,
    BLUETOOTH_PERMISSION_NOT_GRANTED,
    BLUETOOTH_NOT_ENABLED,
    LOCATION_SERVICES_NOT_ENABLED,
    READY
}
