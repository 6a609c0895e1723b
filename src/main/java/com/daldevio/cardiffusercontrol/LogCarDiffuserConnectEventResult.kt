/*
 * Handles the result of logging a connect batch event. On success, it updates controller state
 * from the returned diffuser and records a CONNECT fragrance analytics event; a failure is only
 * logged.
 */
package com.daldevio.cardiffusercontrol

import com.daldevio.base.analytics.CarFragranceStatus
import com.daldevio.base.logging.i
import com.daldevio.base.logging.w
import com.daldevio.base.utility.Fail
import com.daldevio.base.utility.UseCaseEvent
import com.daldevio.base.utility.Value
import com.daldevio.carbase.LogCarDiffuserBatchEventUseCase
import timber.log.Timber

internal suspend fun CarDiffuserController.logCarDiffuserConnectEventResult(
    event: UseCaseEvent<LogCarDiffuserBatchEventUseCase.Response>,
    fragranceCartridgeId: String,
    serialId: String
) {
    if (event is Value) {
        val diffuser = event.responseValues.diffuser
        processBatchResponseCarDiffuserData(diffuser)
        // The analytics event is skipped when the response has no diffuser, but the batch data has
        // already been processed by then.
        diffuser?.let {
            logCarFragranceUpdateEvent(
                diffuser,
                CarFragranceStatus.CONNECT,
                diffuserBatteryDetailsData.value,
                fragranceCartridgeId,
                serialId
            )
        }
        Timber.i(this, "Logged car diffuser connect event successfully!")
    } else if (event is Fail) {
        Timber.w(this, "Unable to logg car diffuser connect event: ${event.throwable}")
    }
}
