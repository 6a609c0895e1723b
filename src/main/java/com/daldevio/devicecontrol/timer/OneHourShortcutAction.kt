/*
 * Click action for the one-hour shortcut: it marks ONE_HOUR in the shared selection state, then
 * passes that shortcut's picker data to onSelect.
 */
package com.daldevio.devicecontrol.timer

import androidx.compose.runtime.MutableState

private class OneHourShortcutAction(
    private val onSelect: (TimerTimePickerData) -> Unit,
    private val state: MutableState<TimeShortcutButtonType?>
) : () -> Unit {
    override fun invoke() {
        val type = TimeShortcutButtonType.ONE_HOUR
        state.setSelectedShortcut(type)
        onSelect(type.timePickerData)
    }
}
