/*
 * Renders the start-time wheel picker inside an animated-visibility scope. The picker gets
 * startTime, a range with a null lower end and a fixed upper end, a remembered forwarder, the
 * live-change and dismiss callbacks, and limitTime, which may be null.
 */
package com.daldevio.scheduling.intuitiveschedulesversion2.setup

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import java.time.LocalTime
import unnamed.DraggableWheelTimePicker

class StartTimePickerContent(
    private val startTime: LocalTime,
    private val onStartTimeChanged: (LocalTime) -> Unit,
    private val onLiveChanged: (LocalTime) -> Unit,
    private val onDismiss: () -> Unit,
    private val limitTime: LocalTime?,
) {
    @Composable
    operator fun invoke(scope: AnimatedVisibilityScope) {
        // LocalTime arithmetic wraps around the day: 00:00 minus 30 minutes gives 23:30, so the
        // upper value is 23:30.
        val range = null to LocalTime.MIDNIGHT.minusMinutes(30)
        // TimeChangeForwarder is used here, not EndTimeChangeForwarder; both forward the time
        // unchanged, and remember rebuilds it only when onStartTimeChanged changes.
        val callback = remember(onStartTimeChanged) { TimeChangeForwarder(onStartTimeChanged) }
        DraggableWheelTimePicker.ScheduleSetupDraggableFloatingWheelTimePickerContainer(
            startTime,
            range,
            callback,
            onLiveChanged,
            onDismiss,
            limitTime,
        )
    }
}
