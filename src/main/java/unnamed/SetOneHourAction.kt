/*
 * Click action that marks ONE_HOUR as the selected preset, then passes that preset's time to
 * onSelect.
 */
package unnamed

import androidx.compose.runtime.MutableState

class SetOneHourAction(
    private val onSelect: (TimePickerData) -> Unit,
    private val selected: MutableState<TimerPreset?>,
) : () -> Unit {

    override fun invoke() {
        selected.value = TimerPreset.ONE_HOUR
        onSelect(TimerPreset.ONE_HOUR.timePickerData)
    }
}
