package com.daldevio.cardiffusercontrol

import com.daldevio.base.logging.d
import com.daldevio.base.utility.Fail
import com.daldevio.base.utility.InProgress
import com.daldevio.base.utility.LocalDispatchers
import com.daldevio.base.utility.UseCaseEvent
import com.daldevio.base.utility.Value
import com.daldevio.datasources.usecase.ObserveCarDiffuserUseCase
import kotlinx.coroutines.flow.collectLatest
import timber.log.Timber

internal fun CarDiffuserController.starCarDiffuserObservation(diffuserId: String) {
    val request = ObserveCarDiffuserUseCase.CarDiffuserRequestValues(diffuserId)
    // collectLatest cancels handling of an older event when a newer one arrives. The collection
    // runs as a task until the flow completes; a second start while it runs is skipped.
    taskManager.executeSafely("com.daldevio.android.call_type.observe_car_diffuser", LocalDispatchers.IO) {
        observeCarDiffuserUseCase.run(request).collectLatest {
            handleObservedDiffuserEvent(it)
        }
    }
}

/**
 * A failure is only logged and InProgress does nothing, so only Value events change controller
 * state.
 */
private fun CarDiffuserController.handleObservedDiffuserEvent(event: UseCaseEvent<ObserveCarDiffuserUseCase.CarDiffuserResponse>) {
    when(event) {
        is Fail -> {
            Timber.d(this, "Failed to fetch the selected car diffuser data")
        }
        is InProgress -> {

        }
        is Value -> {
            onNewObservedDiffuserData(event.responseValues.diffuser)
        }
    }
}
