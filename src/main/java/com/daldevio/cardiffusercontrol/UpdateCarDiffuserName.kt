/*
 * Sends a diffuser rename as a batch event through the logging use case and maps its events to
 * controller callbacks. updateCarDiffuserName builds the request and collects the use case flow on
 * the IO dispatcher. Each event goes to handleUpdateCarDiffuserNameEvent: progress sets the
 * generic progress screen state, a failure is logged and reported to the controller, and a value
 * is logged and reported as success.
 */
package com.daldevio.cardiffusercontrol

import com.daldevio.base.utility.LocalDispatchers
import com.daldevio.base.logging.i
import com.daldevio.base.logging.w
import com.daldevio.base.utility.Fail
import com.daldevio.base.utility.InProgress
import com.daldevio.base.utility.UseCaseEvent
import com.daldevio.base.utility.Value
import com.daldevio.bleapi.car.entities.BLECarDiffuserScreenState
import com.daldevio.carbase.LogCarDiffuserBatchEventUseCase
import com.daldevio.carbase.entities.UpdateCarDiffuserNameBatchEvent
import kotlinx.coroutines.flow.collectLatest
import timber.log.Timber

internal fun CarDiffuserController.updateCarDiffuserName(deviceId: String, newDiffuserName: String) {
    // Wraps the device id and the new name in one batch event, which is the only payload sent.
    val request = LogCarDiffuserBatchEventUseCase.Request(
        UpdateCarDiffuserNameBatchEvent(
            deviceId = deviceId,
            diffuserName = newDiffuserName,
        )
    )

    // The rename is sent as a task of the controller, so the screen's click handler does not wait.
    taskManager.launch(coroutineDispatcher = LocalDispatchers.IO) {
        logCarDiffuserBatchEventUseCase.run(request)
            .collectLatest {
                handleUpdateCarDiffuserNameEvent(it)
            }
    }
}

private fun CarDiffuserController.handleUpdateCarDiffuserNameEvent(event: UseCaseEvent<LogCarDiffuserBatchEventUseCase.Response>) {
    when (event) {
        is Fail -> {
            Timber.w(this, "Update Car Diffuser Name failed: ${event.throwable}")
            this.onUpdateDiffuserNameFailureResponse()
        }

        is InProgress -> {
            // The screen stays in Progress until a later Fail or Value event triggers the failure
            // or success handler.
            this.updateGenericScreenState(BLECarDiffuserScreenState.Progress)
        }

        is Value -> {
            Timber.i(this, "Update Car Diffuser Name was successful!")
            this.onUpdateDiffuserNameSuccessResponse()
        }
    }
}
