/*
 * A suspend (Int) -> Unit check: it reads the hour and minute states, and when the minimum is
 * later it writes the minimum back instead of reporting the time.
 */
package com.daldevio.devicecontrol.timer

import androidx.compose.runtime.MutableIntState

// Resets the picker to the minimum time when the selected time falls below it.
internal class TimerTimePickerMinTimeCheck(
    private val minTimeData: TimerTimePickerData,
    private val onAfterTimeChanged: (TimerTimePickerData) -> Unit,
    private val hoursState: MutableIntState,
    private val minutesState: MutableIntState,
) : suspend (Int) -> Unit {
    override suspend fun invoke(value: Int) {
        val data = TimerTimePickerData(
            hours = getHours(hoursState),
            minutes = getMinutes(minutesState),
        )
        // Example: minimum 0:15 and picked 0:05 resets both states to 0:15 without calling
        // onAfterTimeChanged.
        if (minTimeData.compareTo(data) > 0) {
            setHours(hoursState, minTimeData.hours)
            setMinutes(minutesState, minTimeData.minutes)
        } else {
            onAfterTimeChanged(data)
        }
    }
}
