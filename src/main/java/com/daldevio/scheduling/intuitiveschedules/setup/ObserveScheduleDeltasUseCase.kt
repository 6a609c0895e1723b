/*
 * Turns the repository's stream of schedule record changes into responses for the schedule
 * overview, optionally narrowed to one device and one schedule. executeUseCase adds one filter for
 * each non-null request field to the repository flow. It then maps each remaining delta through
 * toResponse, which pairs the kind of change with the converted schedule.
 */
package com.daldevio.scheduling.intuitiveschedules.setup

import com.daldevio.base.utility.FlowUseCase
import com.daldevio.base.utility.UseCase
import com.daldevio.datasources.entity.diffuser.ScheduleRecordDelta
import com.daldevio.datasources.repositories.DeviceStateRepository
import com.daldevio.websocket.entity.EventTypeEnum
import com.daldevio.scheduling.intuitiveschedules.overview.OverviewScheduleUpdate
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map
import org.koin.core.annotation.Factory
import org.koin.core.annotation.ScopeId

@Factory
class ObserveScheduleDeltasUseCase(
    @ScopeId(name = "userSessionId") private val deviceStateRepository: DeviceStateRepository
) : FlowUseCase<ObserveScheduleDeltasUseCase.Request, ObserveScheduleDeltasUseCase.Response>() {

    class Request(
        val deviceId: String? = null,
        val getScheduleId: String? = null
    ) : UseCase.RequestValues {

    }

    class Response(val deviceId: String, val setupEntity: ScheduleSetupEntity?, val updateType: OverviewScheduleUpdate) : UseCase.ResponseValues {

    }

    override fun executeUseCase(requestValues: Request?): Flow<Response> {
        // A null request acts like one with both fields null, so every delta passes through
        // unfiltered.
        val requestValues = requestValues ?: Request()
        var flow: Flow<ScheduleRecordDelta> = deviceStateRepository.observeScheduleRecordDeltas()
        if (requestValues.deviceId != null) {
            flow = flow.filter {
                it.deviceId == requestValues.deviceId
            }
        }
        if (requestValues.getScheduleId != null) {
            // A delta whose schedule is null has no scheduleId, so it is dropped whenever a
            // schedule id is requested.
            flow = flow.filter {
                it.schedule?.scheduleId == requestValues.getScheduleId
            }
        }
        return flow.map {
            toResponse(it)
        }
    }


    /** An inserted, modified or removed schedule record, told as the overview's update of that schedule. */
    private fun toResponse(delta: ScheduleRecordDelta): Response {
        // With no schedule on the delta, the id becomes an empty string and the response's
        // setupEntity is null.
        val scheduleId = delta.schedule?.scheduleId.orEmpty()
        // This when is an expression with no else branch, so each event type must have a case here
        // or the code will not compile.
        val updateType = when (delta.updateType) {
            EventTypeEnum.INSERT -> OverviewScheduleUpdate.Created(scheduleId)
            EventTypeEnum.MODIFY -> OverviewScheduleUpdate.ScheduleUpdateDetails(scheduleId)
            EventTypeEnum.REMOVE -> OverviewScheduleUpdate.Deleted(scheduleId)
        }
        return Response(delta.deviceId, delta.schedule?.toScheduleSetupEntity(), updateType)
    }
}
