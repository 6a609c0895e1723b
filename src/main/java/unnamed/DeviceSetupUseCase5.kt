/*
 * Runs device setup as a one-shot flow. The request's deviceId and bayType go to the repository,
 * and then a single success response is emitted.
 */
package unnamed

import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.utility.FlowUseCase
import com.daldevio.base.utility.UseCase
import kotlinx.coroutines.flow.flow

class DeviceSetupUseCase5(
        private val deviceSetupRepository: DeviceSetupRepository
) : FlowUseCase<DeviceSetupUseCase5.DeviceSetupRequest, DeviceSetupUseCase5.DeviceSetupResponse>() {

    override fun executeUseCase(requestValues: DeviceSetupRequest) =
            flow {
                withRequestValues(requestValues) {
                    
                    deviceSetupRepository.setupDevice(deviceId,
                            bayType)

                    // Reached only if setupDevice returns normally; if it throws, the flow ends
                    // before any emit.
                    emit(DeviceSetupResponse(true))
                }
            }

    class DeviceSetupRequest(val deviceId: String, val bayType: DiffuserBayType) : UseCase.RequestValues

    class DeviceSetupResponse(private val result: Boolean) : UseCase.ResponseValues
}
