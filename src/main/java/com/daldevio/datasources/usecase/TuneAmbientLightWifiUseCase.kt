/*
 * Turns a device's ambient mode on or off through the session-scoped device setup repository, then
 * emits an empty response once that call returns. Nothing runs until the flow is collected.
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
class TuneAmbientLightWifiUseCase(
    @ScopeId(name = "userSessionId") private val deviceSetupRepository: DeviceSetupRepository
) : FlowUseCase<TuneAmbientLightWifiUseCase.TuneAmbientLightRequest, TuneAmbientLightWifiUseCase.TuneAmbientLightResponse>() {

    override fun executeUseCase(
        requestValues: TuneAmbientLightRequest?
    ): Flow<TuneAmbientLightResponse> = flow {
        // The repository call and the emit sit inside the withRequestValues block, so what happens
        // with a null request is decided there, not here.
        withRequestValues(requestValues) { request ->
            deviceSetupRepository.setAmbientMode(request.deviceId, request.enabled)
            emit(TuneAmbientLightResponse())
        }
    }

    class TuneAmbientLightRequest(
        val deviceId: String,
        val enabled: Boolean
    ) : UseCase.RequestValues

    class TuneAmbientLightResponse : UseCase.ResponseValues
}
