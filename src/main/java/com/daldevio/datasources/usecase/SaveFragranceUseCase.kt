/*
 * Saves a fragrance code for one diffuser bay of a device through the setup repository, as a cold
 * Flow use case. Nothing runs until the flow is collected, and each collection performs the write
 * and then emits one empty Response as a completion signal.
 */
package com.daldevio.datasources.usecase

import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.utility.FlowUseCase
import com.daldevio.base.utility.UseCase
import com.daldevio.datasources.repositories.DeviceSetupRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import org.koin.core.annotation.Factory
import org.koin.core.annotation.ScopeId

@Factory
class SaveFragranceUseCase(
    @ScopeId(name = "userSessionId") private val deviceSetupRepository: DeviceSetupRepository
) : FlowUseCase<SaveFragranceUseCase.Request, SaveFragranceUseCase.Response>() {

    override fun executeUseCase(requestValues: Request?): Flow<Response> {
        return flow {
            withRequestValues(requestValues) {
                deviceSetupRepository.setFragrance(
                    it.deviceId,
                    it.fragranceCode,
                    it.bayType
                )
                // This line is reached only after setFragrance returns. If that call throws, no
                // Response is emitted and the error propagates to the collector.
                emit(Response())
            }
        }
    }

    class Request(
        val deviceId: String,
        val fragranceCode: String,
        val bayType: DiffuserBayType
    ) : UseCase.RequestValues

    class Response : UseCase.ResponseValues
}
