/*
 * Click action for the two-hour shortcut: it marks TWO_HOURS in the shared selection state, then
 * passes that shortcut's picker data to onSelect.
 */
package com.daldevio.devicecontrol.timer

import androidx.compose.runtime.MutableState

private class TwoHourShortcutAction(
    private val onSelect: (TimerTimePickerData) -> Unit,
    private val state: MutableState<TimeShortcutButtonType?>
) : () -> Unit {
    override fun invoke() {
        val type = TimeShortcutButtonType.TWO_HOURS
        state.setSelectedShortcut(type)
        onSelect(type.timePickerData)
    }
}
