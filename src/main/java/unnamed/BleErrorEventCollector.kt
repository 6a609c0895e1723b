/*
 * Collects the events from a use case run that logged a BLE communication error and writes the
 * outcome to the log. Success is logged at info level with the error code and description. Failure
 * is logged at warning level with the throwable.
 */
package unnamed

import com.daldevio.base.logging.i
import com.daldevio.base.logging.w
import com.daldevio.base.utility.Fail
import com.daldevio.base.utility.UseCaseEvent
import com.daldevio.base.utility.Value
import kotlinx.coroutines.flow.FlowCollector
import timber.log.Timber

class BleErrorEventCollector(
    private val viewModel: CarBaseViewModel,
    private val errorCode: Int,
    private val errorDescription: String
) : FlowCollector<UseCaseEvent> {

    private suspend fun logErrorEvent(event: UseCaseEvent) {
        // Any other event kind matches no branch and is ignored.
        when (event) {
            is Value -> {
                Timber.i(
                    viewModel,
                    "Logged car diffuser BLE communication error event successfully! errorCode: ${errorCode}, errorDescription: ${errorDescription}"
                )
            }

            is Fail -> {
                Timber.w(
                    viewModel,
                    "Unable to logg car diffuser BLE communication error event: ${event.throwable}"
                )
            }
        }
    }

    override suspend fun emit(value: UseCaseEvent) {
        logErrorEvent(value)
    }
}
