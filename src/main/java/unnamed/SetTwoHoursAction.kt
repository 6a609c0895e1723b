/*
 * Click action that marks TWO_HOURS as the selected preset, then passes that preset's time to
 * onSelect.
 */
package unnamed

import androidx.compose.runtime.MutableState

class SetTwoHoursAction(
    private val onSelect: (TimePickerData) -> Unit,
    private val selected: MutableState<TimerPreset?>,
) : () -> Unit {

    override fun invoke() {
        selected.value = TimerPreset.TWO_HOURS
        onSelect(TimerPreset.TWO_HOURS.timePickerData)
    }
}
