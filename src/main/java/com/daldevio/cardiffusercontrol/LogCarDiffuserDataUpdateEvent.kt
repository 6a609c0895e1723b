/*
 * Runs the batch-event use case with an update-data event and handles each result it emits. A
 * success is applied and logged, a failure only logs its throwable, and in-progress results are
 * ignored.
 */
package com.daldevio.cardiffusercontrol

import com.daldevio.base.utility.InProgress
import com.daldevio.base.logging.i
import com.daldevio.base.logging.w
import com.daldevio.base.utility.Fail
import com.daldevio.base.utility.Value
import com.daldevio.carbase.LogCarDiffuserBatchEventUseCase
import com.daldevio.carbase.entities.UpdateDataBatchEvent
import kotlinx.coroutines.flow.collectLatest
import timber.log.Timber

/**
 * Logs an update-data batch event and applies the diffuser data returned for it.
 */
public suspend fun CarDiffuserController.logCarDiffuserDataUpdateEvent(
  deviceId: String,
  fragranceCartridgeId: String,
  fragranceWearTime: Long,
  batteryRemaining: Int,
) {
  // Unlike the connect event, the battery level here comes from the caller, not from the
  // controller's stored battery details.
  val updateDataEventRequest = LogCarDiffuserBatchEventUseCase.Request(
      UpdateDataBatchEvent(
          deviceId = deviceId,
          fragranceCartridgeId = fragranceCartridgeId,
          fragranceWearTime = fragranceWearTime,
          batteryRemaining = batteryRemaining
      )
  )
  // collectLatest drops the handling of an earlier result if the flow emits a newer one first.
  logCarDiffuserBatchEventUseCase.run(updateDataEventRequest)
      .collectLatest { result ->
        when (result) {
          is Value -> {
            processBatchResponseCarDiffuserData(result.responseValues.diffuser)
            Timber.i(this, "Logged car diffuser update data event successfully!")
          }

          is Fail -> Timber.w(this, "Unable to logg car diffuser update data event: ${result.throwable}")
          is InProgress -> Unit
        }
      }
}
