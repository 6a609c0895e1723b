/*
 * Fetches a device schedule when its flow is collected, then emits one empty response. The data
 * source is called with the request's deviceId and scheduleId. The response carries no data, so
 * collectors learn only that the fetch returned.
 */
package unnamed

import com.daldevio.base.utility.FlowUseCase
import com.daldevio.base.utility.UseCase
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class FetchDeviceScheduleUseCase(
    private val deviceDataSource: ScheduleDataSource
) : FlowUseCase<FetchDeviceScheduleUseCase.ScheduleRequestValues, FetchDeviceScheduleUseCase.ScheduleResponseValues>() {

    override fun executeUseCase(requestValues: ScheduleRequestValues): Flow<ScheduleResponseValues> {
        // The flow is cold, so nothing is fetched until a collector starts it, and each collection
        // fetches again.
        return flow {
            withRequestValues(requestValues) {
                deviceDataSource.fetchSchedule(deviceId = deviceId, scheduleId = scheduleId)
                // The emit is reached only after fetchSchedule returns.
                emit(ScheduleResponseValues())
            }
        }
    }

    class ScheduleRequestValues(val deviceId: String, val scheduleId: String) : UseCase.RequestValues
    class ScheduleResponseValues : UseCase.ResponseValues
}
