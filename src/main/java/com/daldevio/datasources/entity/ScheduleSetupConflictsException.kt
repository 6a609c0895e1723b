/*
 * Carries the existing schedules that a new schedule conflicts with. Callers read them through
 * getConflictingSchedules, and toString prints each one on its own line.
 */
package com.daldevio.datasources.entity

import com.daldevio.datasources.entity.diffuser.DiffuserSchedule

class ScheduleSetupConflictsException(
    private val conflictingSchedules: List<DiffuserSchedule>,
) : Exception() {

    fun getConflictingSchedules(): List<DiffuserSchedule> {
        return conflictingSchedules
    }

    override fun toString(): String {
        return "Conflict with existing schedules detected: ${conflictingSchedules.joinToString("\n")}"
    }
}
