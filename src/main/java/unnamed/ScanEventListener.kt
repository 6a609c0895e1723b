/*
 * Receives each UseCaseEvent from the scan use case's flow and passes it on to the coordinator's
 * processors. Progress and result values go only to enabled processors. A failure goes to every
 * registered processor and sets the coordinator's scan state to Error.
 */
package unnamed

import com.daldevio.base.logging.e
import com.daldevio.base.utility.UseCaseEvent
import com.daldevio.base.utility.onFail
import com.daldevio.base.utility.onProgress
import com.daldevio.base.utility.onValue
import kotlinx.coroutines.flow.FlowCollector

class ScanEventListener(
    private val coordinator: BleScanningCoordinator
) : FlowCollector<UseCaseEvent> {
    override suspend fun emit(value: UseCaseEvent) {
        handleEvent(value)
    }

    private fun handleEvent(event: UseCaseEvent) {
        event.onProgress { notifyProgress() }
        event.onValue { response -> notifyValue(response) }
        event.onFail { error -> notifyFailure(error) }
    }

    private fun notifyProgress() {
        coordinator.processors.values
            .filter { it.isEnabled }
            .forEach { it.onProgress() }
    }

    private fun notifyValue(responseValue: BleDiffusersScanUseCase.ScanResponseValues) {
        coordinator.processors.values
            .filter { it.isEnabled }
            .forEach { it.onValue(responseValue.onboardedDiffusers, responseValue.nonOnboardedDiffusers) }
    }

    private fun notifyFailure(throwable: Throwable) {
        a0h.a.e(coordinator, "Error during scan.", throwable)
        // Failures reach disabled processors too. A Throwable that is not an Exception is wrapped
        // in one before onFail.
        coordinator.processors.forEach {
            it.value.onFail(throwable as? Exception ?: Exception(throwable))
        }
        coordinator.scanState = ScanState.Error(throwable as? Exception)
    }
}
