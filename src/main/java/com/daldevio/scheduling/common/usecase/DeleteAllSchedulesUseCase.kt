/*
 * Deletes every schedule of one device through DeviceSchedulesRepository and reports completion as
 * a flow. Koin builds a fresh instance for each injection, taking the repository from the scope
 * whose id is named userSessionId.
 */
package com.daldevio.scheduling.common.usecase

import com.daldevio.base.utility.FlowUseCase
import com.daldevio.base.utility.UseCase
import com.daldevio.datasources.repositories.DeviceSchedulesRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import org.koin.core.annotation.Factory
import org.koin.core.annotation.ScopeId

@Factory
class DeleteAllSchedulesUseCase(
    @ScopeId(name = "userSessionId") private val deviceDataSource: DeviceSchedulesRepository
) : FlowUseCase<DeleteAllSchedulesUseCase.Request, DeleteAllSchedulesUseCase.Response>() {

    override fun executeUseCase(requestValues: Request?): Flow<Response> {
        // The flow is cold, so the deletion runs only when a collector starts it.
        return flow {
            withRequestValues(requestValues) { request ->
                deviceDataSource.deleteAllSchedules(request.deviceId)
                emit(Response())
            }
        }
    }


    class Request(val deviceId: String) : UseCase.RequestValues

    class Response : UseCase.ResponseValues

}
