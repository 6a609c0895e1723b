/*
 * Keeps the horizontal calendar aligned to column boundaries by calling snapToColumn each time
 * scrolling stops. The collect does not return, so the call suspends until its coroutine is
 * cancelled.
 */
package com.daldevio.scheduling.intuitiveschedulesversion2.overview.calandarview

import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp

import com.daldevio.scheduling.intuitiveschedules.overview.SchedulesCalendarDay

import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter

suspend fun snapHorizontalScroll(
    isHorizontallyScrollable: Boolean,
    currentDensity: Density,
    days: List<SchedulesCalendarDay>,
    visibleColumns: Int,
    columnWidthDp: Float,
    calendarViewHorizontalScrollState: ScrollState

){
    // Only run snapping when we can actually scroll horizontally
    if (!isHorizontallyScrollable) return

    // These values are computed once per call, so a change in density, days or visibleColumns
    // needs a fresh call.
    val colPx = with(currentDensity) { columnWidthDp.dp.toPx() }
    val maxLeftIndex = maxOf(0, days.size - visibleColumns)

    // distinctUntilChanged passes only transitions, and an idle start emits false, so one snap
    // also runs at once. collectLatest cancels a snap still running when a newer stop arrives.
    snapshotFlow { calendarViewHorizontalScrollState.isScrollInProgress }
        .distinctUntilChanged()
        .filter { !it }                 // only once scrolling has stopped
        .collectLatest {
            // scrolling has settled, snap to the nearest column
            snapToColumn(calendarViewHorizontalScrollState, colPx, maxLeftIndex)
        }

}
