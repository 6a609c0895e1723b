/*
 * Handles one result of a fan-intensity batch event. On success it moves a Progress screen state
 * back to Initial and applies the returned diffuser. On failure it still applies the diffuser
 * carried by a BatchEventErrorException, so local state matches the error response. The
 * fanIntensity argument is used only in log messages.
 */
package com.daldevio.cardiffusercontrol

import com.daldevio.base.utility.InProgress
import com.daldevio.base.logging.i
import com.daldevio.base.logging.w
import com.daldevio.base.utility.Fail
import com.daldevio.base.utility.UseCaseEvent
import com.daldevio.base.utility.Value
import com.daldevio.bleapi.car.entities.BLECarDiffuserScreenState
import com.daldevio.carbase.LogCarDiffuserBatchEventUseCase
import com.daldevio.datasources.entity.BatchEventErrorException
import timber.log.Timber

public suspend fun CarDiffuserController.logCarDiffuserFanIntensityChangedResult(
  event: UseCaseEvent<LogCarDiffuserBatchEventUseCase.Response>,
  fanIntensity: Int,
) {
  when (event) {
    is Value -> {
      // Only a Progress state is reset, so any other screen state set in the meantime stays as it
      // is.
      if (carDiffuserScreenState.value == BLECarDiffuserScreenState.Progress) {
        updateGenericScreenState(BLECarDiffuserScreenState.Initial)
      }
      processBatchResponseCarDiffuserData(event.responseValues.diffuser)
      Timber.i(this, "Logged new fan intensity: $fanIntensity")
    }

    is Fail -> {
      // We need to update the carDiffuser with what we know from the error
      val throwable = event.throwable
      if (throwable is BatchEventErrorException) {
        processBatchResponseCarDiffuserData(throwable.carDiffuser)
      }
      Timber.w(this, "Unable to logg the new fan intensity: $throwable")
    }
    is InProgress -> Unit
  }
}
