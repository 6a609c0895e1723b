/*
 * Runs setup for one device through the repository and reports completion as a single empty
 * response in a flow.
 */
package unnamed

import com.daldevio.base.utility.FlowUseCase
import com.daldevio.base.utility.UseCase
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * Handle device setup operations within the use case
 *
 */

class DeviceSetupUseCase4(
    private val deviceSetupRepository: DeviceSetupRepository,
) : FlowUseCase<DeviceSetupUseCase4.DeviceSetupRequest, DeviceSetupUseCase4.DeviceSetupResponse>() {

    override fun executeUseCase(requestValues: DeviceSetupRequest): Flow<DeviceSetupResponse> {
        // The flow is cold, so setup does not start until a collector collects it, and it runs
        // again on each collection.
        return flow {
            withRequestValues(requestValues) { request ->
                deviceSetupRepository.setup(request.deviceId)
                // This is reached only after setup returns without throwing.
                emit(DeviceSetupResponse())
            }
        }
    }

    class DeviceSetupRequest(
        val deviceId: String,
    ) : UseCase.RequestValues

    class DeviceSetupResponse() : UseCase.ResponseValues
}
