/*
 * Scrolls a horizontally scrollable calendar so that today's column becomes the leftmost visible
 * one. The index is clamped so that the last visible columns still fill the view.
 */
package com.daldevio.scheduling.intuitiveschedulesversion2.overview.calandarview

import androidx.compose.foundation.ScrollState
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp

import com.daldevio.datasources.utility.DeviceScheduleDaysEnum
import com.daldevio.scheduling.intuitiveschedules.overview.SchedulesCalendarDay

import kotlin.math.roundToInt

suspend fun scrollToCurrentDay(
    isHorizontallyScrollable: Boolean,
    weekDays: List<DeviceScheduleDaysEnum>,
    currentDay: DeviceScheduleDaysEnum,
    currentDensity: Density,
    days: List<SchedulesCalendarDay>,
    visibleColumns: Int,
    calendarViewHorizontalScrollState: ScrollState,
    columnWidthDp: Float
) {
    if (!isHorizontallyScrollable) {
        return // nothing to do
    }

    // Column of "today" within the week
    val startIndex = weekDays.indexOf(currentDay).coerceAtLeast(0)
    val colPx = with(currentDensity) { columnWidthDp.dp.toPx() }

    // If all columns fit, this is 0 and the view stays leftmost
    val maxLeftIndex = maxOf(0, days.size - visibleColumns)
    // Example: with 7 days and 3 visible columns, maxLeftIndex is 4, so a start index of 6 is
    // clamped to 4.
    val leftIndex = startIndex.coerceIn(0, maxLeftIndex)

    val offsetPx = (leftIndex * colPx).roundToInt()

    // Keeps the requested offset within maxValue, for example when the laid-out width is smaller
    // than days times colPx.
    val safeOffset = offsetPx.coerceAtMost(calendarViewHorizontalScrollState.maxValue)
    calendarViewHorizontalScrollState.scrollTo(safeOffset)
}
