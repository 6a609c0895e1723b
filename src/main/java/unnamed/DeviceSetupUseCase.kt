/*
 * Wraps a single timezone update as a flow use case: executeUseCase hands the request's device id
 * and timezone id to the repository and emits one empty response once that call returns.
 */
package unnamed

import com.daldevio.base.utility.FlowUseCase
import com.daldevio.base.utility.UseCase
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * Passes a device's id and timezone id to [DeviceSetupRepository] and emits a
 * [DeviceSetupResponse] when done.
 */

class DeviceSetupUseCase(private val deviceSetupRepository: DeviceSetupRepository) :
    FlowUseCase<DeviceSetupUseCase.DeviceSetupRequest, DeviceSetupUseCase.DeviceSetupResponse>() {

    override fun executeUseCase(request: DeviceSetupRequest): Flow<DeviceSetupResponse> =
        flow {
            withRequestValues(request) { requestValues ->
                deviceSetupRepository.updateTimezone(requestValues.deviceId, requestValues.timezoneId)
                // Emitted only after updateTimezone returns; if it throws, the flow fails and
                // nothing is emitted.
                emit(DeviceSetupResponse())
            }
        }

    class DeviceSetupRequest(val deviceId:String,val timezoneId:String):UseCase.RequestValues {

    }

    class DeviceSetupResponse: UseCase.ResponseValues
}
