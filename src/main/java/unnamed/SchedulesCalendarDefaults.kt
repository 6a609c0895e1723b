package unnamed

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Fixed values of the schedules calendar: the smallest hour cell the grid draws, and the light tint
 * of every other day column and its header.
 */
object SchedulesCalendarDefaults {
    val minHourCellHeight: Dp = 24.dp
    val alternateDayColor: Color = Color.Black.copy(alpha = 0.03f)
}
