/*
 * Sends a disconnect batch event. On success it applies the returned diffuser and then fires a
 * car-fragrance analytics update with the DISCONNECT action. The battery snapshot taken before
 * disconnecting and the serial id are not part of the batch event, since they go only to the
 * analytics call. Failures are logged and in-progress results are ignored.
 */
package com.daldevio.cardiffusercontrol

import com.daldevio.base.utility.InProgress
import com.daldevio.base.analytics.CarFragranceStatus
import com.daldevio.base.logging.i
import com.daldevio.base.logging.w
import com.daldevio.base.utility.Fail
import com.daldevio.base.utility.Value
import com.daldevio.bleapi.car.entities.DiffuserBatteryDetailsData
import com.daldevio.carbase.LogCarDiffuserBatchEventUseCase
import com.daldevio.carbase.entities.DisconnectBatchEvent
import kotlinx.coroutines.flow.collectLatest
import timber.log.Timber

public suspend fun CarDiffuserController.logCarDiffuserDisconnectEvent(
  deviceId: String,
  fragranceWearTime: Long,
  fragranceCartridgeId: String,
  batteryBeforeDisconnecting: DiffuserBatteryDetailsData,
  serialId: String,
) {
  // This event carries no battery level, unlike the connect and update-data events.
  val disconnectEventRequest = LogCarDiffuserBatchEventUseCase.Request(
      DisconnectBatchEvent(
          deviceId = deviceId,
          fragranceWearTime = fragranceWearTime,
          fragranceCartridgeId = fragranceCartridgeId,
      )
  )

  logCarDiffuserBatchEventUseCase.run(disconnectEventRequest)
      .collectLatest { result ->
        when (result) {
          is Value -> {
            val carDiffuser = result.responseValues.diffuser
            // The response diffuser is passed on even when null, but the analytics call below runs
            // only when it is non-null.
            processBatchResponseCarDiffuserData(carDiffuser)
            // Fire a disconnect analytics event.
            carDiffuser?.also {
              logCarFragranceUpdateEvent(
                  carDiffuser = carDiffuser,
                  action = CarFragranceStatus.DISCONNECT,
                  batteryBeforeDisconnecting = batteryBeforeDisconnecting,
                  fragranceCartridgeId = fragranceCartridgeId,
                  serialId = serialId
              )
            }
            Timber.i(this, "Logged car diffuser disconnect event successfully!")
          }

          is Fail -> Timber.w(this, "Unable to logg car diffuser disconnect event: ${result.throwable}")
          is InProgress -> Unit
        }
      }
}
