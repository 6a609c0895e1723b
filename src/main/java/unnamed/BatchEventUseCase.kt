/*
 * Turns one DeviceEvent into a single-item cold flow: when collected, executeUseCase hands the
 * event and its name to batchedEventLogger.log and emits the CarDiffuserInfo it returns, wrapped
 * in BatchResponseValues.
 */
package unnamed

import com.daldevio.base.utility.FlowUseCase
import com.daldevio.base.utility.UseCase
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class BatchEventUseCase(private val batchedEventLogger: BatchedEventLogger) :
    FlowUseCase<BatchEventUseCase.BatchRequestValues, BatchEventUseCase.BatchResponseValues>() {
    /**
     * Nothing inside this builder runs until the returned flow is collected, and it runs again on
     * each collection.
     */
    override fun executeUseCase(requestValues: BatchRequestValues): Flow<BatchResponseValues> = flow {
        withRequestValues(requestValues) {
            emit(
                BatchResponseValues(
                    batchedEventLogger.log(
                        batchEvent = it.batchEvent,
                        eventName = it.batchEvent.name
                    )
                )
            )
        }
    }

    class BatchRequestValues(val batchEvent: DeviceEvent) : UseCase.RequestValues

    class BatchResponseValues(val result: CarDiffuserInfo) : UseCase.ResponseValues
}
