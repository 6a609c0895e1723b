/*
 * Describes a timer conflict: the timer, flags for clashes with the running or a future schedule,
 * and an optional error code that defaults to null. The timer and the future-schedule flag are
 * private and appear only in toString.
 */
package com.daldevio.datasources.entity

import com.daldevio.datasources.entity.diffuser.DiffuserTimer

class TimerConflictException(
    private val conflictingTimer: DiffuserTimer,
    val hasConflictWithRunningSchedule: Boolean,
    private val hasConflictWithFutureSchedule: Boolean,
    val errorCode: Int? = null
): Exception() {
    override fun toString(): String {
        return "Timer ${conflictingTimer} has a conflict with running schedule: $hasConflictWithRunningSchedule and future schedule: $hasConflictWithFutureSchedule"
    }
}
