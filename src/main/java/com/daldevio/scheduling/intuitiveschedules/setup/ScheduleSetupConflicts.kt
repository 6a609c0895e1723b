/*
 * Describes why a schedule setup conflicts: either a timer conflict that carries no details, or a
 * list of existing diffuser schedules. findConflicts narrows that list to the schedules that share
 * at least one day with the setup and overlap its time window. Each match is reported with the
 * shared days and the other schedule's own start and end times.
 */
package com.daldevio.scheduling.intuitiveschedules.setup

import com.daldevio.datasources.entity.diffuser.DiffuserSchedule
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime

sealed interface ScheduleSetupConflicts {

    data object TimerConflict: ScheduleSetupConflicts

    data class ScheduleConflicts(val conflictingSchedules: List<DiffuserSchedule>): ScheduleSetupConflicts {
        fun findConflicts(scheduleSetupEntity: ScheduleSetupEntity): List<ScheduleConflict> {
            val conflicts = arrayListOf<ScheduleConflict>()
            val now = LocalDate.now()
            // Both time ranges are placed on today's date so that only the time of day is
            // compared.
            val startTime = LocalDateTime.of(now, scheduleSetupEntity.startTime)
            // An end time of midnight belongs to the following day
            val endTime = if (scheduleSetupEntity.endTime != LocalTime.MIDNIGHT) LocalDateTime.of(now, scheduleSetupEntity.endTime) else LocalDateTime.of(now.plusDays(1), scheduleSetupEntity.endTime)
            conflictingSchedules.forEach { schedule: DiffuserSchedule ->
                val daysUsed = scheduleSetupEntity.days.intersect(schedule.days.toSet())
                if (daysUsed.isNotEmpty()) {
                    val startTime2 = schedule.startTime.asLocalTime()
                    val endTime2 = schedule.endTime.asLocalTime()

                    val startTime2Date = LocalDateTime.of(now, startTime2)
                    val endTime2Date = if (endTime2 != LocalTime.MIDNIGHT) LocalDateTime.of(now, endTime2) else LocalDateTime.of(now.plusDays(1), endTime2)
                    // Ranges are half-open. For example, a setup from 10:00 to 11:00 and a
                    // schedule from 11:00 to 12:00 fail the isBefore check and do not conflict. A
                    // schedule from 22:00 to midnight runs until 00:00 the next day, so it still
                    // overlaps a setup from 23:00 to 23:30.
                    if (startTime.isBefore(endTime2Date) && endTime.isAfter(startTime2Date)) {
                        conflicts.add(ScheduleConflict(daysUsed, startTime = startTime2, endTime = endTime2))
                    }
                }
            }
            return conflicts
        }
    }

}
