/*
 * Clamps the hour and minute states to a lower limit: if the limit compares above the current
 * time, both states are overwritten; otherwise the unchanged time goes to onChange.
 */
package unnamed

import androidx.compose.runtime.MutableIntState

internal suspend fun clampTimePickerCoroutine(
    limit: TimePickerData,
    onChange: (TimePickerData) -> Unit,
    hoursState: MutableIntState,
    minutesState: MutableIntState,
) {
    val current = TimePickerData(hoursState.intValue, minutesState.intValue)
    val comparison = limit.compareTo(current)
    if (comparison > 0) {
        hoursState.intValue = limit.hours
        minutesState.intValue = limit.minutes
    } else {
        onChange(current)
    }
}
