package com.daldevio.bleapi.base

import com.daldevio.bleapi.base.entities.BLEGATTCallbackResponse
import com.daldevio.bleapi.base.entities.Notification
import com.daldevio.bleapi.car.services.NotifyDiffuserBatteryInfo
import unnamed.Flow3
import unnamed.FlowCollector

/**
 * Each collect subscribes upstream anew and wraps every value as Notification.Success carrying its
 * first-byte battery percent.
 */
internal class BatteryPercentMapFlow(
  private val upstream: Flow3<BLEGATTCallbackResponse>,
) : Flow3<Notification<NotifyDiffuserBatteryInfo.BatteryResponse>> {

  override suspend fun collect(collector: FlowCollector<Notification<NotifyDiffuserBatteryInfo.BatteryResponse>>) {
    upstream.collect(BatteryPercentMapCollector(collector))
  }

}
