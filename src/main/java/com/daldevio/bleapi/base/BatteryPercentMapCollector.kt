/*
 * Turns each characteristic-changed callback into a successful battery notification, reading the
 * value's first byte as an unsigned percentage.
 */
package com.daldevio.bleapi.base

import android.bluetooth.BluetoothGattCharacteristic
import com.daldevio.bleapi.base.entities.BLEGATTCallbackResponse
import com.daldevio.bleapi.base.entities.Notification
import com.daldevio.bleapi.car.services.NotifyDiffuserBatteryInfo
import kotlinx.coroutines.flow.FlowCollector
internal class BatteryPercentMapCollector<T>(
  private val collector: FlowCollector<Notification>,
) : FlowCollector<T> {

  override suspend fun emit(value: T) {
    // Any other value type fails this cast; getIntValue reads byte 0 as unsigned, so 0xFF gives
    // 255, and an empty value gives null, which makes the !! below throw.
    val percent =
      (value as BLEGATTCallbackResponse.OnCharacteristicChanged).characteristic.getIntValue(
        BluetoothGattCharacteristic.FORMAT_UINT8, 0
      )
    // The first constructor argument keeps its default value
    val newVal = NotifyDiffuserBatteryInfo.BatteryResponse(batteryPercent = percent!!)
    collector.emit(Notification.Success(newVal))
  }

}
