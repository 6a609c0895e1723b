package unnamed

import androidx.compose.ui.unit.Dp
import com.daldevio.scheduling.intuitiveschedules.overview.ScheduleItem
import com.daldevio.scheduling.intuitiveschedulesversion2.overview.SchedulesCalendarViewMode

/**
 * One schedule block drawn in a calendar day column: label, fragrance colour, vertical place and
 * size, and the column layout it was measured for.
 */
data class CalendarEventUiInfo(
    val name: String,
    val color: Int,
    val scheduleItem: ScheduleItem,
    val offsetY: Dp,
    val height: Dp,
    val isHidden: Boolean,
    val viewMode: SchedulesCalendarViewMode = SchedulesCalendarViewMode.DAY_7,
)
