/*
 * Passes on only characteristic-change callbacks whose UUID equals the car diffuser BATTERY
 * characteristic. Every upstream item must be an OnCharacteristicChanged, or the cast throws.
 */
package com.daldevio.bleapi.base

import com.daldevio.bleapi.base.entities.BLEGATTCallbackResponse
import com.daldevio.bleapi.car.entities.BLECarDiffuserBatteryCharacteristicUUID
import kotlinx.coroutines.flow.FlowCollector

class AcquireBatteryPercentFilterCollector<T>(
    private val downstream: FlowCollector<T>
) : FlowCollector<T> {

    override suspend fun emit(value: T) {
        if ((value as BLEGATTCallbackResponse.OnCharacteristicChanged).characteristic.uuid == BLECarDiffuserBatteryCharacteristicUUID.BATTERY.value)
            downstream.emit(value)
    }
}
