package com.daldevio.bleapi.base

import com.daldevio.bleapi.base.entities.BLEDeviceConnectivityState
import unnamed.Flow3
import unnamed.FlowCollector

/**
 * Emits only Disconnected states; each collect starts a new upstream collection.
 */
internal class DisconnectedFilterFlow(
  private val upstream: Flow3<BLEDeviceConnectivityState>,
) : Flow3<BLEDeviceConnectivityState> {

  override suspend fun collect(collector: FlowCollector<BLEDeviceConnectivityState>) {
    upstream.collect(DisconnectedFilterCollector(collector))
  }

}
