/*
 * Forwards picker changes to onChange. A value equal to the selected preset's time is dropped; any
 * other value clears the preset first.
 */
package unnamed

import androidx.compose.runtime.MutableState

internal class TimePickerChangeListener(
    private val onChange: (TimePickerData) -> Unit,
    private val selected: MutableState<TimerPreset?>
) : (TimePickerData) -> Unit {

    override fun invoke(newTimerTimePickerData: TimePickerData) {
        if (selected.value?.timePickerData == newTimerTimePickerData)
            return

        selected.value = null
        onChange(newTimerTimePickerData)
    }
}
