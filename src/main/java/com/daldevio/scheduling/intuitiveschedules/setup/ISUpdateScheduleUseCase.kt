/*
 * Sends an edited schedule for one device to the schedules repository and returns what the
 * repository reports back. The request carries the device id and the setup entity, which is
 * converted to the device schedule form before the call. The shared save base class supplies the
 * rest of the use-case flow; only the request step is defined here.
 */
package com.daldevio.scheduling.intuitiveschedules.setup

import com.daldevio.base.utility.UseCase
import com.daldevio.datasources.entity.ConflictingTimerTimestamp
import com.daldevio.datasources.entity.ScheduleSetupConflictsException
import com.daldevio.datasources.repositories.DeviceSchedulesRepository

import org.koin.core.annotation.Factory
import org.koin.core.annotation.ScopeId


/**
 * Koin builds a new instance for each injection, while the repository comes from the scope
 * identified as "userSessionId".
 */
@Factory
class ISUpdateScheduleUseCase(
    @ScopeId(name = "userSessionId")
    private val schedulesRepository: DeviceSchedulesRepository
) : ISSaveScheduleBaseUseCase<ISUpdateScheduleUseCase.UpdateScheduleRequestValues>() {

    /**
     * A conflict rejected by the repository can surface as ScheduleSetupConflictsException;
     * otherwise the nullable timestamp is passed back unchanged.
     */
    @Throws(ScheduleSetupConflictsException::class)
    override suspend fun callRequest(requestValues: UpdateScheduleRequestValues): ConflictingTimerTimestamp? {
        return schedulesRepository.updateSchedule(
            requestValues.deviceId,
            requestValues.scheduleSetupEntity.toDiffuserSchedule()
        )
    }

    class UpdateScheduleRequestValues(
        val deviceId: String,
        val scheduleSetupEntity: ScheduleSetupEntity
    ) : UseCase.RequestValues
}
