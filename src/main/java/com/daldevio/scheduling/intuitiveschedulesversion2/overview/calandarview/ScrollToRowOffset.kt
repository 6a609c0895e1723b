/*
 * Positions the vertical calendar scroll for a device, but only when the gesture-haptics schedule
 * flag is on. A device that is not in the enter-schedule state scrolls to gridYOffset plus a
 * fraction of one row. Otherwise the position saved in the view model is restored. With the flag
 * off, nothing scrolls.
 */
package com.daldevio.scheduling.intuitiveschedulesversion2.overview.calandarview

import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.daldevio.base.featureflags.FeatureFlags

import unnamed.ScheduleScrollBus
import kotlin.math.roundToInt

suspend fun scrollToRowOffset(
    schedulesCalendarViewModel: SchedulesCalendarViewModel,
    deviceId: String,
    gridYOffset: Float,
    rowHeight: MutableState<Dp>,
    currentDensity: Density,
    calendarViewVerticalScrollState: ScrollState
) {
    if (FeatureFlags.Remote.isGestureHapticsScheduleEnabled && !schedulesCalendarViewModel.isDeviceEnterSchedule(deviceId)) {
        val pulse = ScheduleScrollBus.createPulse(5, 0)
        val dy = ScheduleScrollBus.toFraction(pulse)
        // Multiplying the row height by dy gives a Dp, and its value is a plain dp number, so
        // gridYOffset is treated as dp.
        val targetOffsetDp = gridYOffset + (rowHeight.value * dy).value
        // ScrollState works in integer pixels, so the dp target is converted with the current
        // density.
        val targetPx = with(currentDensity) { targetOffsetDp.dp.toPx()
        }
        calendarViewVerticalScrollState.scrollTo(targetPx.roundToInt())

    } else if (FeatureFlags.Remote.isGestureHapticsScheduleEnabled) {
        // restore the saved scroll position for this device
        val scrollPos = schedulesCalendarViewModel.getScrollPosition(deviceId)
        calendarViewVerticalScrollState.scrollTo(scrollPos.roundToInt())
    }
}
