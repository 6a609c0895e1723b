package unnamed

import com.daldevio.scheduling.intuitiveschedules.overview.ScheduleItem

/**
 * A schedule picked in the calendar for editing, with its bay's fragrance (null when the bay has none).
 */
data class ScheduleSetupItemChange(
    val scheduleItem: ScheduleItem,
    val fragranceData: FragranceData?,
)
