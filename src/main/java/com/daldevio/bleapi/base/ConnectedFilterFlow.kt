package com.daldevio.bleapi.base

import com.daldevio.bleapi.base.entities.BLEDeviceConnectivityState
import unnamed.Flow3
import unnamed.FlowCollector

/**
 * Passes only Connected states downstream; each collect re-collects upstream through a fresh
 * filter.
 */
internal class ConnectedFilterFlow(
  private val upstream: Flow3<BLEDeviceConnectivityState>,
) : Flow3<BLEDeviceConnectivityState> {

  override suspend fun collect(collector: FlowCollector<BLEDeviceConnectivityState>) {
    upstream.collect(ConnectedFilterCollector(collector))
  }

}
