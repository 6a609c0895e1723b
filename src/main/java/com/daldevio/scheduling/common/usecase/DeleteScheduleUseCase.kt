/*
 * Removes one schedule, chosen by device id and schedule id, through DeviceSchedulesRepository, as
 * a flow that emits one empty Response once the call returns. Koin creates an instance for each
 * injection from the userSessionId scope.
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
class DeleteScheduleUseCase(
    @ScopeId(name = "userSessionId") private val deviceDataSource: DeviceSchedulesRepository
) : FlowUseCase<DeleteScheduleUseCase.Request, DeleteScheduleUseCase.Response>() {

    override fun executeUseCase(requestValues: Request?): Flow<Response> {
        return flow {
            withRequestValues(requestValues) { request ->
                deviceDataSource.deleteSchedule(request.deviceId, request.scheduleId)
                // Reached only if deleteSchedule returns without throwing, so a Response marks a
                // finished repository call.
                emit(Response())
            }
        }
    }

    class Request(
        val deviceId: String,
        val scheduleId: String
    ) : UseCase.RequestValues

    class Response : UseCase.ResponseValues

}
