/*
 * Describes why a schedule clashes: either a timer conflict or a list of existing diffuser
 * schedules, which findConflicts checks against a new setup. For each schedule that shares at
 * least one day with the setup, both time ranges are placed on today's date and tested for
 * overlap. Each overlap is reported with the shared days and the existing schedule's times.
 */
package unnamed

import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime

sealed interface ScheduleConflict {
    data object TimerConflict : ScheduleConflict
    data class ScheduleConflicts(
        val conflictingSchedules: List<DiffuserSchedule>
    ) : ScheduleConflict {

        fun findConflicts(
            scheduleSetupEntity: ScheduleSetupEntity
        ): List<ScheduleConflictItem> {
            val conflicts = mutableListOf<ScheduleConflictItem>()
            val currentDate = LocalDate.now()
            val currentStartTime = LocalDateTime.of(currentDate, scheduleSetupEntity.startTime)
            // An end time of midnight is moved to the next day, so 22:00–00:00 runs to the end of
            // the day instead of ending before it starts.
            val currentEndTime =
                if (scheduleSetupEntity.endTime == LocalTime.MIDNIGHT) {
                    LocalDateTime.of(
                        currentDate.plusDays(1),
                        scheduleSetupEntity.endTime
                    )
                } else {
                    LocalDateTime.of(currentDate, scheduleSetupEntity.endTime)
                }
            conflictingSchedules.forEach { scheduleEntity ->
                val scheduleDays = scheduleSetupEntity.days.intersect(
                    scheduleEntity.days.toSet()
                )
                if (scheduleDays.isNotEmpty()) {
                    val scheduleStartTime = scheduleEntity.startTime.localTime
                    val scheduleEndTime = scheduleEntity.endTime.localTime
                    val scheduleStart = LocalDateTime.of(currentDate, scheduleStartTime)
                    val scheduleEnd =
                        if (scheduleEndTime == LocalTime.MIDNIGHT) {
                            LocalDateTime.of(currentDate.plusDays(1), scheduleEndTime)
                        } else {
                            LocalDateTime.of(currentDate, scheduleEndTime)
                        }
                    // This is a strict overlap test: a setup of 09:00–11:00 against 10:00–12:00
                    // conflicts, while 09:00–10:00 against 10:00–12:00 only touches and is not
                    // reported.
                    if (currentStartTime.isBefore(scheduleEnd) &&
                        currentEndTime.isAfter(scheduleStart)
                    ) {
                        conflicts.add(
                            ScheduleConflictItem(
                                dayOfWeek = scheduleDays,
                                startTime = scheduleStartTime,
                                endTime = scheduleEndTime
                            )
                        )
                    }
                }
            }
            return conflicts
        }
    }
}
