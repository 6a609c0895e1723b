/*
 * Sets up a vial on a device. Collecting the flow passes the request's device ID, fragrance code,
 * vial ID and bay type to the repository, then emits an empty response once setupVial returns.
 */
package unnamed

import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.utility.FlowUseCase
import com.daldevio.base.utility.UseCase
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class DeviceSetupUseCase2(private val deviceSetupRepository: DeviceSetupRepository) :
    FlowUseCase<DeviceSetupUseCase2.SetupRequest, DeviceSetupUseCase2.SetupResponse>() {
    override fun executeUseCase(requestValues: SetupRequest?): Flow<SetupResponse> {
        // The flow is cold, so setupVial runs only when a caller collects it, and again on each
        // collection.
        return flow {
            withRequestValues(requestValues) { request ->
                deviceSetupRepository.setupVial(
                    request.deviceId,
                    request.fragranceCode,
                    request.vialId,
                    request.bayType
                )
                // Reached only if setupVial returns without throwing; the response carries no
                // data.
                emit(SetupResponse())
            }
        }
    }

    class SetupRequest(
        val deviceId: String,
        val fragranceCode: String,
        val vialId: String,
        val bayType: DiffuserBayType
    ) :
        UseCase.RequestValues

    class SetupResponse : UseCase.ResponseValues
}
