/*
 * Handles the events of the car batch-event logging call and only writes log lines: nothing while
 * in progress, an info line on success, a warning with the throwable on failure.
 */
package com.daldevio.carbase.viewmodel

import com.daldevio.base.logging.i
import com.daldevio.base.logging.w
import com.daldevio.base.utility.Fail
import com.daldevio.base.utility.InProgress
import com.daldevio.base.utility.UseCaseEvent
import com.daldevio.base.utility.Value
import com.daldevio.carbase.LogCarDiffuserBatchEventUseCase
import timber.log.Timber

class RegisterSerialIdBatchEventHandler(private val model: CarBaseViewModel) {

    suspend operator fun invoke(event: UseCaseEvent<LogCarDiffuserBatchEventUseCase.Response>) {
        when (event) {
            is InProgress -> {}
            is Value -> Timber.i(model, "Logged car register serialId event successfully!")
            is Fail -> Timber.w(model, "Unable to logg car register serialId event: ${event.throwable}")
        }
    }
}
