/*
 * Forwards only Connected states to the wrapped collector; every other value is dropped without
 * error.
 */
package com.daldevio.bleapi.base

import com.daldevio.bleapi.base.entities.BLEDeviceConnectivityState
import kotlinx.coroutines.flow.FlowCollector
class ConnectedFilterCollector<T>(
    private val collector: FlowCollector<T>,
) : FlowCollector<T> {

  override suspend fun emit(value: T) {
    if (value is BLEDeviceConnectivityState.Connected) {
      collector.emit(value)
    }
  }

}
