/*
 * Forgets a device through the setup repository, using the id from the request, and emits one
 * empty response after forgetDevice returns.
 */
package com.daldevio.datasources.usecase

import com.daldevio.base.utility.FlowUseCase
import com.daldevio.base.utility.UseCase
import com.daldevio.datasources.repositories.DeviceSetupRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import org.koin.core.annotation.Factory
import org.koin.core.annotation.ScopeId

@Factory
class UnclaimDeviceUseCase(
    @param:ScopeId(name = "userSessionId") private val deviceSetupRepository: DeviceSetupRepository
) : FlowUseCase<UnclaimDeviceUseCase.UnclaimRequest,
        UnclaimDeviceUseCase.UnclaimResponse>() {

    override fun executeUseCase(requestValues: UnclaimRequest?): Flow<UnclaimResponse> = flow {
        withRequestValues(requestValues) {
            // This runs only when the flow is collected. If it throws, the emit below is skipped
            // and the error reaches the collector.
            deviceSetupRepository.forgetDevice(it.deviceId)
            emit(UnclaimResponse())
        }
    }

    class UnclaimRequest(val deviceId: String) : UseCase.RequestValues

    class UnclaimResponse : UseCase.ResponseValues

}
