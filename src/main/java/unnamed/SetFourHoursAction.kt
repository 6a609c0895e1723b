/*
 * Click action that marks FOUR_HOURS as the selected preset, then passes that preset's time to
 * onSelect.
 */
package unnamed

import androidx.compose.runtime.MutableState

class SetFourHoursAction(
    private val onSelect: (TimePickerData) -> Unit,
    private val selected: MutableState<TimerPreset?>,
) : () -> Unit {

    override fun invoke() {
        selected.value = TimerPreset.FOUR_HOURS
        onSelect(TimerPreset.FOUR_HOURS.timePickerData)
    }
}
