/*
 * Creates a schedule in a chosen slot of a device by converting the setup entity to a
 * DiffuserSchedule and passing it to DeviceSchedulesRepository, with this class supplying
 * callRequest to ISSaveScheduleBaseUseCase.
 */
package com.daldevio.scheduling.intuitiveschedules.setup

import com.daldevio.base.utility.UseCase
import com.daldevio.datasources.entity.ConflictingTimerTimestamp
import com.daldevio.datasources.entity.ScheduleSetupConflictsException
import com.daldevio.datasources.repositories.DeviceSchedulesRepository
import org.koin.core.annotation.Factory
import org.koin.core.annotation.ScopeId

@Factory
class ISCreateScheduleUseCase(
    @ScopeId(name = "userSessionId") private val schedulesRepository: DeviceSchedulesRepository
) : ISSaveScheduleBaseUseCase<ISCreateScheduleUseCase.CreateScheduleRequest>() {

    @Throws(ScheduleSetupConflictsException::class)
    override suspend fun callRequest(requestValues: CreateScheduleRequest): ConflictingTimerTimestamp? {
        return schedulesRepository.createSchedule(
            requestValues.deviceId,
            requestValues.scheduleIndex.toString(),
            requestValues.scheduleSetupEntity.toDiffuserSchedule()
        )
    }

    class CreateScheduleRequest(
        val deviceId: String,
        val scheduleIndex: Int,
        val scheduleSetupEntity: ScheduleSetupEntity
    ) : UseCase.RequestValues
}
