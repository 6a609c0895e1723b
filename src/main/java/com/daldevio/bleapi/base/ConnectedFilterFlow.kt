/*
 * Filters a connectivity-state flow down to Connected states by collecting upstream through
 * ConnectedFilterCollector; nothing is buffered, so each emission is checked as it arrives.
 */
package com.daldevio.bleapi.base

import com.daldevio.bleapi.base.entities.BLEDeviceConnectivityState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
internal class ConnectedFilterFlow(
  private val upstream: Flow<BLEDeviceConnectivityState>,
) : Flow<BLEDeviceConnectivityState> {

  override suspend fun collect(collector: FlowCollector<BLEDeviceConnectivityState>) {
    upstream.collect(ConnectedFilterCollector(collector))
  }

}
