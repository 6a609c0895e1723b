/*
 * Renders the end-time wheel picker inside an animated-visibility scope. The picker gets the
 * current endTime, a range built from startTime and TimeDefaults.a(), a forwarder for the chosen
 * time, and the live-change and dismiss callbacks.
 */
package com.daldevio.scheduling.intuitiveschedulesversion2.setup

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import java.time.LocalTime
import unnamed.DraggableWheelTimePicker
import unnamed.TimeDefaults

class EndTimePickerContent(
    private val endTime: LocalTime,
    private val startTime: LocalTime,
    private val onEndTimeChanged: (LocalTime) -> Unit,
    private val onLiveChanged: (LocalTime) -> Unit,
    private val onDismiss: () -> Unit,
) {
    @Composable
    operator fun invoke(scope: AnimatedVisibilityScope) {
        // The pair's first value is startTime, so this lower bound follows whatever start time the
        // caller passes in.
        val range = startTime to TimeDefaults.a()
        // Keyed on onEndTimeChanged, remember keeps one forwarder across recompositions and builds
        // a new one only when that callback changes.
        val callback = remember(onEndTimeChanged) { EndTimeChangeForwarder(onEndTimeChanged) }
        DraggableWheelTimePicker.ScheduleSetupDraggableFloatingWheelTimePickerContainer(
            endTime,
            range,
            callback,
            onLiveChanged,
            onDismiss,
        )
    }
}
