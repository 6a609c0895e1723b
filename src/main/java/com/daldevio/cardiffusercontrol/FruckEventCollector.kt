/*
 * Handles the events of a remove-or-change fruck log request. A successful response may be handed
 * to the controller for processing, a failure is logged as a warning, and in-progress events are
 * ignored. The fragrance code given at construction only chooses the wording of the success log.
 */
package com.daldevio.cardiffusercontrol

import com.daldevio.base.utility.InProgress
import com.daldevio.base.logging.d
import com.daldevio.base.logging.i
import com.daldevio.base.logging.w
import com.daldevio.base.utility.Fail
import com.daldevio.base.utility.UseCaseEvent
import com.daldevio.base.utility.Value
import com.daldevio.carbase.LogCarDiffuserBatchEventUseCase
import kotlinx.coroutines.flow.FlowCollector
import timber.log.Timber

class FruckEventCollector(
    private val controller: CarDiffuserController,
    private val fragranceCode: String?
) : FlowCollector<UseCaseEvent<LogCarDiffuserBatchEventUseCase.Response>> {
    /**
     * Delegates to handleEvent, so the same handling can also be called directly.
     */
    override suspend fun emit(value: UseCaseEvent<LogCarDiffuserBatchEventUseCase.Response>) {
        handleEvent(value)
    }

    suspend fun handleEvent(event: UseCaseEvent<LogCarDiffuserBatchEventUseCase.Response>) {
        when (event) {
            is Value -> {
                // A missing diffuser, bay or code becomes an empty string, and so does a missing
                // last BLE code. A response without a code therefore matches, and is processed,
                // when no code was received over BLE.
                val newDiffuserCode = event.responseValues.diffuser?.bay?.code ?: ""
                val lastReceivedCode = (controller.lastFragranceCodeReceivedFromBleNotification) ?: ""
                // Only forward the response when it belongs to the fragrance last reported over BLE
                if (lastReceivedCode == newDiffuserCode) {
                    Timber.d(controller, "Trigger mediator notification with response for code: $newDiffuserCode")
                    controller.processBatchResponseCarDiffuserData(event.responseValues.diffuser)
                }

                // A null or blank fragrance code is logged as removed and any other code as
                // inserted. The wording does not depend on whether the response was forwarded.
                val isInsertedOrRemoved =
                    if (fragranceCode.isNullOrBlank()) "removed" else "inserted"
                Timber.i(controller, "Logged remove or change car diffuser fruck! [$isInsertedOrRemoved]")
            }
            is Fail -> Timber.w(controller, "Unable to logg remove or change car diffuser fruck: ${event.throwable}")
            is InProgress -> Unit
        }
    }
}
