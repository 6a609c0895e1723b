/*
 * Wraps a map of schedule slots, in which a null value marks an empty slot, together with the
 * timezone used for every clock comparison. The non-null view and the counts are computed once, at
 * construction. Lookups go through the non-null view. The next-schedule queries narrow that view
 * by bay, weekday and enabled state, then order what is left by start time relative to now.
 */
package com.daldevio.datasources.entity.diffuser

import android.os.Parcelable
import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.utility.getCurrentTime
import java.time.LocalDate
import java.time.LocalTime
import java.util.TimeZone
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize
import unnamed.dayOfWeekToIndex

@Parcelize
data class DiffuserScheduling(
    internal val schedules: Map<String, DiffuserSchedule?> = mapOf(),
    val timezone: TimeZone = TimeZone.getTimeZone("America/Denver")
) : Parcelable {

    /**
     * Retrieves an active schedule by its ID.
     */
    fun getSchedule(scheduleId: String): DiffuserSchedule? {
        return activeSchedules[scheduleId]
    }

    /**
     * Checks if an active schedule with the given ID exists.
     */
    fun hasSchedule(scheduleId: String): Boolean {
        return activeSchedules.containsKey(scheduleId)
    }

    /**
     * Returns only the non-null schedules as a map.
     */
    @IgnoredOnParcel
    val activeSchedules: Map<String, DiffuserSchedule> =
        schedules.filterValues { it != null } as Map<String, DiffuserSchedule>

    /**
     * Returns the count of active schedules.
     */
    @IgnoredOnParcel
    val activeSchedulesCount: Int = activeSchedules.size

    /**
     * Counts every slot, empty ones included.
     */
    @IgnoredOnParcel
    val allSchedulesCount: Int = schedules.size

    @IgnoredOnParcel
    val maxSchedulesCount: Int = schedules.size

    /**
     * True when no free slot is left for a new schedule.
     */
    @IgnoredOnParcel
    val isSchedulesLimitReached: Boolean = schedules.isEmpty() || schedules.values.all { it != null }

    /**
     * Returns the next enabled schedule for the given bay.
     */

    fun getNextSchedule(bay: DiffuserBayType): DiffuserSchedule? {
        // Only enabled schedules of the requested bay are candidates.
        var scheds = activeSchedules.values.filter { it.bayType == bay }.filter { it.isEnabled }

        // A schedule is dropped if its nextDayOfWeek is null or if that day is not among its days.
        scheds = scheds.filter { sched -> sched.nextDayOfWeek?.let { sched.days.contains(it.dayOfWeekToIndex()) } == true }

        // The sort key is day, hour and minute written as digits, and a day already passed this
        // week gets 7 added. With today at index 3 and the time 10:00, day 1 at 08:30 gives 80830
        // and day 3 at 12:15 gives 31215, which sorts first.
        scheds = scheds.sortedBy { sched ->
            val today = LocalDate.now(timezone.toZoneId()).dayOfWeek
            val todayIndex = today.dayOfWeekToIndex()
            val nextSchedDay = sched.nextDayOfWeek?.dayOfWeekToIndex() ?: 0
            val isLate =
                nextSchedDay < todayIndex || (todayIndex == nextSchedDay && sched.startTime.asLocalTime().isBefore(LocalTime.now(timezone.toZoneId())))

            // compensate behind times
            return@sortedBy String.format(
                "%d%02d%02d",
                if (isLate) nextSchedDay + 7 else nextSchedDay,
                sched.startTime.hours,
                sched.startTime.minutes
            ).toInt()
        }

        return scheds.firstOrNull()
    }

    fun getRunningSchedule(activeController: DiffuserController): Pair<String, DiffuserSchedule>? {
        return if (activeController is ScheduleController) {
            this.getSchedule(activeController.scheduleId)?.let {
                activeController.scheduleId to it
            }
        } else {
            // For any other controller, the first entry reporting running in this timezone wins,
            // in the map's iteration order.
            this.activeSchedules.entries.firstOrNull { it.value.isRunning(timezone) }
                ?.toPair()
        }
    }

    fun getAllBaysNextSchedule(): DiffuserSchedule? {
        val now = timezone.getCurrentTime()
        val scheds = this.activeSchedules.values
            .map { it to it.getLocalStartAndEndTime(timezone) }
            .filter { (sched, times) ->
                val dow = now.dayOfWeek.value % 7
                // The ISO day value mod 7 makes Sunday 0. A schedule stays only if it runs today,
                // starts after now, and has a disabledUntil between 0 and the current epoch
                // seconds.
                dow in sched.days && now.isBefore(times.first) && (sched.disabledUntil in 0..System.currentTimeMillis() / 1000)
            }.map { it.first }
            .sortedWith { a, b -> (a.startTime.hours - b.startTime.hours).let { if (it == 0) a.startTime.minutes - b.startTime.minutes else it } }

        // The earliest schedule by hour, then by minute.
        return scheds.firstOrNull()
    }

    /**
     * Keys sort as strings, so "10" comes before "2". The result is null when no slot is empty or
     * when that key is not numeric.
     */
    val freeSlotIndex: Int?
        get() = this.schedules.keys.sorted().firstOrNull { this.schedules[it] == null }
            ?.toIntOrNull()
}
