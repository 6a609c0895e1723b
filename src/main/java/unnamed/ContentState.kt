package unnamed

import android.content.Context
import com.daldevio.base.entities.DiffuserBayType
import java.util.TimeZone

sealed class ContentState {

    data object InProgress : ContentState()

    data class Content(
        val fragranceData: Map<String, Any> = LinkedHashMap(),
        val allSchedules: List<ScheduleItem> = emptyList(),
        val isSchedulesLimitReached: Boolean = false,
        val timezoneId: String = TimeZone.getDefault().id,
        val deviceName: String = "",
        val deviceType: DiffuserModel = DiffuserModel.PURA_4,
    ): ContentState() {

        /**
         * Computed once at construction from allSchedules.
         */
        val scheduleCount = allSchedules.size

        private fun MutableMap<ScheduleDay, MutableList<ScheduleItem>>.addSchedule(
            day: ScheduleDay,
            schedule: DiffuserSchedule
        ) {
            getOrPut(day) { mutableListOf() }.add(ScheduleItem(schedule))
        }

        /**
         * Sorting before groupBy keeps each bay type's list in compareSchedules order.
         */
        fun groupByDiffuserBayType(context: Context): Map<DiffuserBayType, List<ScheduleItem>> =
            allSchedules.sortedWith { a, b -> compareSchedules(context, a, b) }
                .groupBy { it.data.bayType }

        /**
         * For each schedule, assign it to each day it's active on
         */
        fun groupByWeekday(): Map<ScheduleDay, MutableList<ScheduleItem>> {
            // Day indices map to ScheduleDay declaration order, and an index outside it throws. A
            // schedule is added under every day it lists. Days with no schedule get no key.
            val days = ScheduleDay.entries.toTypedArray()
            return LinkedHashMap<ScheduleDay, MutableList<ScheduleItem>>().apply {
                allSchedules.forEach { scheduleItem ->
                    scheduleItem.data.days.forEach { dayIndex ->
                        addSchedule(days[dayIndex], scheduleItem.data)
                    }
                }
            }
        }

        companion object {
            /**
             * Orders by start time, then end time, then the formatted label as a final
             * tie-breaker.
             */
            fun compareSchedules(context: Context, a: ScheduleItem, b: ScheduleItem): Int {
                var result = a.data.startTime.sortValue().compareTo(b.data.startTime.sortValue())
                if (result == 0) result = a.data.endTime.sortValue().compareTo(b.data.endTime.sortValue())
                if (result == 0) result = TimeFormatter.label(a.data, context).compareTo(TimeFormatter.label(b.data, context))
                return result
            }
        }
    }
}
