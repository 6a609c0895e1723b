/*
 * Callback for a start and end LocalTime pair. Focus is cleared once, then both values go to the
 * owner in the same order; an end earlier than the start is passed through without swapping.
 */
package com.daldevio.scheduling.intuitiveschedules.setup

import androidx.compose.ui.focus.FocusManager
import java.time.LocalTime

class ClearFocusOnTimeRangeChange(
    private val focusManager: FocusManager,
    private val onTimeRangeChanged: (LocalTime, LocalTime) -> Unit
): (LocalTime, LocalTime) -> Unit {
    override fun invoke(startTime: LocalTime, endTime: LocalTime) {
        onTimeRangeSelected(startTime, endTime)
    }

    private fun onTimeRangeSelected(startTime: LocalTime, endTime: LocalTime) {
        focusManager.clearFocus()
        onTimeRangeChanged(startTime, endTime)
    }
}
