package com.daldevio.cardiffusercontrol

import com.daldevio.base.utility.InProgress
import com.daldevio.base.logging.i
import com.daldevio.base.logging.w
import com.daldevio.base.utility.Fail
import com.daldevio.base.utility.UseCaseEvent
import com.daldevio.base.utility.Value
import com.daldevio.bleapi.car.entities.BLECarDiffuserScreenState
import com.daldevio.carbase.LogCarDiffuserBatchEventUseCase
import timber.log.Timber

internal class LedBrightnessResponseHandler(
    private val controller: CarDiffuserController,
    private val ledBrightness: Int
) {
    /**
     * Applies the result of logging one brightness change. On Fail only a warning is written and
     * controller state is left untouched.
     */
    suspend fun handle(event: UseCaseEvent<LogCarDiffuserBatchEventUseCase.Response>) {
        when (event) {
            is Value -> {
                // Only Progress is reset to Initial, before the returned diffuser data is processed: an answer that
                // comes late must not end another screen state (the info screen's update check among them).
                if (controller.carDiffuserScreenState.value == BLECarDiffuserScreenState.Progress) {
                    controller.updateGenericScreenState(BLECarDiffuserScreenState.Initial)
                }
                controller.processBatchResponseCarDiffuserData(event.responseValues.diffuser)
                Timber.i(controller, "Logged new led brightness: $ledBrightness")
            }
            is Fail -> Timber.w(controller, "Unable to log the new led brightness: ${event.throwable}")
            is InProgress -> Unit
        }
    }
}
