/*
 * Collects the events of a logging use case and writes one log line per finished event through
 * Timber, tagged with the view model. The error code and description given at construction appear
 * only in the success message.
 */
package com.daldevio.carbase.viewmodel

import com.daldevio.base.logging.i
import com.daldevio.base.logging.w
import com.daldevio.base.utility.Fail
import com.daldevio.base.utility.InProgress
import com.daldevio.base.utility.UseCaseEvent
import com.daldevio.base.utility.Value
import kotlinx.coroutines.flow.FlowCollector
import timber.log.Timber

class ErrorBatchEventCollector(
    private val viewModel: CarBaseViewModel,
    private val errorCode: Int,
    private val errorDescription: String,
) : FlowCollector<UseCaseEvent<*>> {
    override suspend fun emit(value: UseCaseEvent<*>) {
        // InProgress produces no output, so only the final Value, logged at info level, or Fail,
        // logged as a warning with its throwable, shows up.
        when (value) {
            is InProgress -> {}
            is Value<*> -> Timber.i(
                viewModel,
                "Logged car diffuser BLE communication error event successfully! " +
                        "errorCode: $errorCode, " +
                        "errorDescription: $errorDescription"
            )

            is Fail -> Timber.w(viewModel, "Unable to logg car diffuser BLE communication error event: ${value.throwable}")
        }
    }
}
