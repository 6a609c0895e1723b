/*
 * Runs a subclass's save request inside a flow and emits one conflicts response. A returned timer
 * timestamp becomes a timer conflict, null means no conflict, and a thrown
 * ScheduleSetupConflictsException becomes a schedule-conflicts result.
 */
package com.daldevio.scheduling.intuitiveschedules.setup

import com.daldevio.base.utility.FlowUseCase
import com.daldevio.base.utility.UseCase
import com.daldevio.datasources.entity.ConflictingTimerTimestamp
import com.daldevio.datasources.entity.ScheduleSetupConflictsException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

abstract class ISSaveScheduleBaseUseCase<T : UseCase.RequestValues> : FlowUseCase<T, ISSaveScheduleBaseUseCase.ConflictsResponse>() {

	override fun executeUseCase(requestValues: T?): Flow<ConflictsResponse> {
		return flow {
			try {
				// A null requestValues throws NullPointerException here, which the catch does not
				// handle, so the flow fails.
				val conflictingTimerTimestamp = callRequest(requestValues!!)
				emit(ConflictsResponse(
						if (conflictingTimerTimestamp != null) {
							ScheduleSetupConflicts.TimerConflict
						} else null))
			} catch (e: ScheduleSetupConflictsException) {
				emit(ConflictsResponse(ScheduleSetupConflicts.ScheduleConflicts(e.getConflictingSchedules())))
			}
		}
	}

	/**
	 * Schedule conflicts are reported by throwing; other exceptions propagate out of the flow.
	 */
	@Throws(ScheduleSetupConflictsException::class)
	abstract suspend fun callRequest(requestValues: T): ConflictingTimerTimestamp?

	class ConflictsResponse(val conflicts: ScheduleSetupConflicts?) : UseCase.ResponseValues
}
