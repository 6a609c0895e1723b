/*
 * Filters a connectivity-state flow down to Disconnected states by collecting upstream through
 * DisconnectedFilterCollector, so downstream sees only disconnect events, in upstream order.
 */
package com.daldevio.bleapi.base

import com.daldevio.bleapi.base.entities.BLEDeviceConnectivityState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
internal class DisconnectedFilterFlow(
  private val upstream: Flow<BLEDeviceConnectivityState>,
) : Flow<BLEDeviceConnectivityState> {

  override suspend fun collect(collector: FlowCollector<BLEDeviceConnectivityState>) {
    upstream.collect(DisconnectedFilterCollector(collector))
  }

}
