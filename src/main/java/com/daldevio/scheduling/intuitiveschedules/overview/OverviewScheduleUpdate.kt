package com.daldevio.scheduling.intuitiveschedules.overview

import com.daldevio.datasources.entity.diffuser.DiffuserSchedule

/**
 * What the set-up tells the overview after a save or delete: the schedule's id and, where the
 * new schedule replaces others, their ids and the replaced schedules.
 */
sealed interface OverviewScheduleUpdate {
    val scheduleId: String

    data class Created(
        override val scheduleId: String,
        val conflictingScheduleIds: List<String> = emptyList(),
        val conflictingSchedules: List<DiffuserSchedule> = emptyList(),
    ) : OverviewScheduleUpdate

    data class ScheduleUpdateDetails(
        override val scheduleId: String,
        val conflictingScheduleIds: List<String> = emptyList(),
        val conflictingSchedules: List<DiffuserSchedule> = emptyList(),
    ) : OverviewScheduleUpdate

    data class Deleted(override val scheduleId: String) : OverviewScheduleUpdate
}
