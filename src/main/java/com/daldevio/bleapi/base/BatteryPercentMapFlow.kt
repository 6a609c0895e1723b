/*
 * Wraps an upstream flow so that each collection runs it through BatteryPercentMapCollector,
 * mapping every item to a battery notification; upstream is collected afresh on each collect call.
 */
package com.daldevio.bleapi.base

import com.daldevio.bleapi.base.entities.BLEGATTCallbackResponse
import com.daldevio.bleapi.base.entities.Notification
import com.daldevio.bleapi.car.services.NotifyDiffuserBatteryInfo
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
internal class BatteryPercentMapFlow(
  private val upstream: Flow<Any>,
) : Flow<Notification> {

  override suspend fun collect(collector: FlowCollector<Notification>) {
    upstream.collect(BatteryPercentMapCollector(collector))
  }

}
