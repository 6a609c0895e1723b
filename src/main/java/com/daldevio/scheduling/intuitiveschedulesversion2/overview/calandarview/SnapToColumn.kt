/*
 * Animates the horizontal scroll to the nearest column boundary, limited to column indices 0
 * through maxLeftIndex.
 */
package com.daldevio.scheduling.intuitiveschedulesversion2.overview.calandarview

import androidx.compose.foundation.ScrollState

import kotlin.math.roundToInt

suspend fun snapToColumn(
    calendarViewHorizontalScrollState: ScrollState,
    columnWidthPx: Float,
    maxLeftIndex: Int
){
    // Current offset → estimate left column index
    val current = calendarViewHorizontalScrollState.value
    // Example: an offset of 130 px with 100 px columns gives index 1 and a target of 100.
    val leftIndex = (current / columnWidthPx).roundToInt()
        .coerceIn(0, maxLeftIndex)

    val target = (leftIndex * columnWidthPx).roundToInt()

    // Smooth snap
    if (target != calendarViewHorizontalScrollState.value) {
        // Skipping an equal target avoids a redundant animation.
        calendarViewHorizontalScrollState.animateScrollTo(target)
    }
}
