/*
 * Exposes a device's schedule templates as a flow: executeUseCase reads the device id and refresh
 * flag from the request, asks the schedules repository for that device's templates and emits them
 * as a single Response.
 */
package com.daldevio.scheduling.intuitiveschedules.templates

import com.daldevio.datasources.entity.ScheduleTemplate
import com.daldevio.base.utility.FlowUseCase
import com.daldevio.base.utility.UseCase
import com.daldevio.datasources.repositories.DeviceSchedulesRepository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

import org.koin.core.annotation.Factory
import org.koin.core.annotation.ScopeId

@Factory
class LoadSchedulesTemplatesUseCase(
    @ScopeId(name = "userSessionId") private val deviceDataSource: DeviceSchedulesRepository
) : FlowUseCase<LoadSchedulesTemplatesUseCase.Request, LoadSchedulesTemplatesUseCase.Response>() {
    override fun executeUseCase(requestValues: Request?): Flow<Response> = flow {
        withRequestValues(requestValues) { request ->
            val templates = deviceDataSource.getScheduleTemplates(request.deviceId, request.forceRefresh)
            emit(Response(templates))
        }
    }

    class Request(
        val deviceId: String,
        val forceRefresh: Boolean
    ) : UseCase.RequestValues

    class Response(
        val templates: List<ScheduleTemplate>?
    ) : UseCase.ResponseValues
}
