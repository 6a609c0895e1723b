/*
 * Creates a schedule on a device without naming a slot. The setup entity is converted to a
 * DiffuserSchedule and passed to the repository's createScheduleV3, and the schedule that call
 * returns is emitted once, wrapped in CreateScheduleV3Response.
 */
package com.daldevio.scheduling.intuitiveschedules.setup

import com.daldevio.base.utility.FlowUseCase
import com.daldevio.base.utility.UseCase
import com.daldevio.datasources.entity.diffuser.DiffuserSchedule
import com.daldevio.datasources.repositories.DeviceSchedulesRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import org.koin.core.annotation.Factory
import org.koin.core.annotation.ScopeId

@Factory
class ISCreateScheduleV3UseCase(
    @ScopeId(name = "userSessionId") private val schedulesRepository: DeviceSchedulesRepository,
) : FlowUseCase<ISCreateScheduleV3UseCase.CreateScheduleV3Request, ISCreateScheduleV3UseCase.CreateScheduleV3Response>() {

    /**
     * Carries no slot index, unlike CreateScheduleRequest, so slot choice is left to the
     * repository call.
     */
    class CreateScheduleV3Request(
        val deviceId: String,
        val scheduleSetupEntity: ScheduleSetupEntity,
    ) : UseCase.RequestValues

    class CreateScheduleV3Response(
        val diffuserSchedule: DiffuserSchedule,
    ) : UseCase.ResponseValues

    override fun executeUseCase(requestValues: CreateScheduleV3Request?): Flow<CreateScheduleV3Response> = flow<CreateScheduleV3Response> {
        withRequestValues(requestValues) { request ->
            val response = schedulesRepository.createScheduleV3(
                request.deviceId,
                request.scheduleSetupEntity.toDiffuserSchedule()
            )
            // The schedule returned by the repository, not the one built from the request, is what
            // reaches the collector.
            emit(CreateScheduleV3Response(response))
        }
    }
}
