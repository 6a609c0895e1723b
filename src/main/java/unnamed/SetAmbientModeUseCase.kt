/*
 * Turns a device ID and ambient-mode flag into a flow that, when collected, asks the repository to
 * set the mode, then emits an empty Response.
 */
package unnamed

import com.daldevio.base.utility.FlowUseCase
import com.daldevio.base.utility.UseCase
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class SetAmbientModeUseCase(private val deviceSetupRepository: DeviceSetupRepository) :
    FlowUseCase<SetAmbientModeUseCase.Params, SetAmbientModeUseCase.Response>() {

    class Params(
        val deviceId: String,
        val isAmbientModeEnabled: Boolean,
    ) : UseCase.RequestValues

    class Response : UseCase.ResponseValues
    override fun executeUseCase(requestValues: Params): Flow<Response> {
        return flow {
            withRequestValues(requestValues) { params ->
                deviceSetupRepository.setAmbientMode(params.deviceId, params.isAmbientModeEnabled)
                // Emitted only after setAmbientMode returns, so collectors can treat it as
                // completion; if that call throws, nothing is emitted.
                emit(Response())
            }
        }
    }

}
