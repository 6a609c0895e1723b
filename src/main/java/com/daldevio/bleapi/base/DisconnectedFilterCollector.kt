/*
 * Forwards only Disconnected states to the wrapped collector and silently drops all others,
 * mirroring ConnectedFilterCollector.
 */
package com.daldevio.bleapi.base

import com.daldevio.bleapi.base.entities.BLEDeviceConnectivityState
import kotlinx.coroutines.flow.FlowCollector
class DisconnectedFilterCollector<T>(
  private val collector: FlowCollector<T>,
) : FlowCollector<T> {

  override suspend fun emit(value: T) {
    if (value is BLEDeviceConnectivityState.Disconnected) {
      collector.emit(value)
    }
  }

}
