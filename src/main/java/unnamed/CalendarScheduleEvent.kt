package unnamed

import com.daldevio.base.utility.EmojiString
import com.daldevio.scheduling.intuitiveschedules.setup.ScheduleSetupEntity

/**
 * A day split off a multi-day schedule: the schedule left on the other days, the split day(s) and
 * the name for the new single-day schedule.
 */
data class CalendarScheduleEvent(
    val scheduleSetupEntity: ScheduleSetupEntity,
    val dayIndices: List<Int>,
    val dayText: EmojiString,
)
