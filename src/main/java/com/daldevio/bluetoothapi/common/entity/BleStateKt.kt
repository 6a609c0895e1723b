/*
 * Translates the RxAndroidBle client state into BleState one to one, so
 * BLUETOOTH_PERMISSION_NOT_GRANTED is never produced here. The when has no else branch, so a new
 * library state fails compilation.
 */
package com.daldevio.bluetoothapi.common.entity

import com.polidea.rxandroidble2.RxBleClient

fun RxBleClient.State.asBleState(): BleState {
    return when (this) {
        RxBleClient.State.BLUETOOTH_NOT_AVAILABLE -> BleState.BLUETOOTH_NOT_AVAILABLE
        RxBleClient.State.LOCATION_PERMISSION_NOT_GRANTED -> BleState.LOCATION_PERMISSION_NOT_GRANTED
        RxBleClient.State.BLUETOOTH_NOT_ENABLED -> BleState.BLUETOOTH_NOT_ENABLED
        RxBleClient.State.LOCATION_SERVICES_NOT_ENABLED -> BleState.LOCATION_SERVICES_NOT_ENABLED
        RxBleClient.State.READY -> BleState.READY
    }
}
