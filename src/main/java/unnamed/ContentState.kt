/*
 * Models a screen state that is either an in-progress marker or loaded schedule content. Content
 * holds every schedule item together with per-bay fragrance data, timezone and device details.
 * From those items it derives a count, a per-bay grouping sorted by start time, then end time,
 * then display name, and a map keyed by weekday.
 */
package unnamed

import android.content.Context
import com.daldevio.base.entities.DiffuserBayType
import java.util.TimeZone
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.datasources.entity.diffuser.DiffuserSchedule
import com.daldevio.datasources.utility.DeviceScheduleDaysEnum
import com.daldevio.scheduling.common.utility.getDisplayName
import com.daldevio.scheduling.intuitiveschedules.overview.ScheduleItem

sealed class ContentState {

    data object InProgress : ContentState()

    data class Content(
        val fragranceData: Map<DiffuserBayType, SchedulesOverviewFragranceData> = LinkedHashMap(),
        val allSchedules: List<ScheduleItem> = emptyList(),
        val isSchedulesLimitReached: Boolean = false,
        val timezoneId: String = TimeZone.getDefault().id,
        val deviceName: String = "",
        val deviceType: DiffuserModel = DiffuserModel.PURA_4,
    ): ContentState() {

        /**
         * Computed once when the object is built; the data class is immutable, so the count always
         * matches allSchedules.
         */
        val scheduleCount = allSchedules.size

        private fun MutableMap<DeviceScheduleDaysEnum, MutableList<ScheduleItem>>.addSchedule(
            day: DeviceScheduleDaysEnum,
            schedule: DiffuserSchedule
        ) {
            // Wraps the raw DiffuserSchedule in a new ScheduleItem rather than reusing the
            // caller's item.
            getOrPut(day) { mutableListOf() }.add(ScheduleItem(schedule))
        }

        /**
         * Sorting runs before groupBy, which keeps encounter order, so each bay's list stays
         * sorted and bays appear in the order of their earliest-sorting schedule.
         */
        fun groupByDiffuserBayType(context: Context): Map<DiffuserBayType, List<ScheduleItem>> =
            allSchedules.sortedWith { a, b -> compareSchedules(context, a, b) }
                .groupBy { it.scheduleEntity.bayType }

        /**
         * For each schedule, assign it to each day it's active on
         */
        fun groupByWeekday(): Map<DeviceScheduleDaysEnum, MutableList<ScheduleItem>> {
            // Day indices map to DeviceScheduleDaysEnum declaration order, and an index outside it throws. A
            // schedule is added under every day it lists. Days with no schedule get no key.
            val days = DeviceScheduleDaysEnum.entries.toTypedArray()
            // Keys follow the order in which days are first met while walking the schedules, not
            // weekday order.
            return LinkedHashMap<DeviceScheduleDaysEnum, MutableList<ScheduleItem>>().apply {
                allSchedules.forEach { scheduleItem ->
                    scheduleItem.scheduleEntity.days.forEach { dayIndex ->
                        addSchedule(days[dayIndex], scheduleItem.scheduleEntity)
                    }
                }
            }
        }

        companion object {
            fun compareSchedules(context: Context, a: ScheduleItem, b: ScheduleItem): Int {
                // For example, two schedules that both start at 08:00, one ending at 09:00 and one
                // at 10:00, tie on start and are settled by end time, so the 09:00 one sorts
                // first; names are compared only when both times match.
                var result = a.scheduleEntity.startTime.asSeconds().compareTo(b.scheduleEntity.startTime.asSeconds())
                if (result == 0) result = a.scheduleEntity.endTime.asSeconds().compareTo(b.scheduleEntity.endTime.asSeconds())
                if (result == 0) result = a.scheduleEntity.getDisplayName(context).compareTo(b.scheduleEntity.getDisplayName(context))
                return result
            }
        }
    }
}
