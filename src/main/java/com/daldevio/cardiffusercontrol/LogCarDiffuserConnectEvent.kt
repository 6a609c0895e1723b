/*
 * Builds a connect batch event from the caller's device details and the stored battery level, runs
 * the batch-event use case, and passes each emitted result to the handler from
 * logCarDiffuserConnectResult.
 */
package com.daldevio.cardiffusercontrol

import com.daldevio.carbase.LogCarDiffuserBatchEventUseCase
import com.daldevio.carbase.entities.ConnectBatchEvent
import kotlinx.coroutines.flow.collectLatest

public suspend fun CarDiffuserController.logCarDiffuserConnectEvent(
  deviceId: String,
  fanIntensity: Float,
  firmwareVersion: String,
  fragranceWearTime: Long,
  fragranceCartridgeId: String,
  serialId: String,
) {
  // The battery level falls back to 0 when no battery details are held, and serialId reaches only
  // the result handler, never the event.
  val connectEventRequest = LogCarDiffuserBatchEventUseCase.Request(
      ConnectBatchEvent(
          deviceId = deviceId,
          fanIntensity = fanIntensity,
          firmwareVersion = firmwareVersion,
          fragranceWearTime = fragranceWearTime,
          batteryRemaining = diffuserBatteryDetailsData.value?.level ?: 0,
          fragranceCartridgeId = fragranceCartridgeId,
      )
  )

  logCarDiffuserBatchEventUseCase.run(connectEventRequest)
      .collectLatest(logCarDiffuserConnectResult(fragranceCartridgeId, serialId))
}
