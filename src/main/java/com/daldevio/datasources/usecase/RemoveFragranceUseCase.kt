/*
 * Asks the session-scoped device setup repository to remove the fragrance from one bay of a
 * device, then emits a single Response. The repository call's return value is not used, so success
 * cannot report what the removal did.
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
class RemoveFragranceUseCase(
    @ScopeId(name = "userSessionId")
    private val deviceSetupRepository: DeviceSetupRepository
) : FlowUseCase<RemoveFragranceUseCase.Request, RemoveFragranceUseCase.Response>() {
    override fun executeUseCase(requestValues: Request?): Flow<Response> = flow {
        withRequestValues(requestValues) {
            deviceSetupRepository.removeFragrance(
                deviceId = it.deviceId,
                bayType = it.bayType
            )
            // success is always true, because this line runs only after removeFragrance returns.
            // An exception from removeFragrance ends the flow before this emit.
            emit(Response(true))
        }
    }

    class Request(val deviceId: String, val bayType: DiffuserBayType) : UseCase.RequestValues
    class Response(val success: Boolean) : UseCase.ResponseValues
}
