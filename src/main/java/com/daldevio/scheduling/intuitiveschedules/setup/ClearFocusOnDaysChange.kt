/*
 * Days-selection callback that clears Compose focus before passing the chosen day list on
 * unchanged, with no filtering or deduplication of the days.
 */
package com.daldevio.scheduling.intuitiveschedules.setup

import androidx.compose.ui.focus.FocusManager

class ClearFocusOnDaysChange(
    private val focusManager: FocusManager,
    private val onDaysChanged: (List<DayOfWeek>) -> Unit
): (List<DayOfWeek>) -> Unit {
    override fun invoke(days: List<DayOfWeek>) {
        onDaysSelected(days)
    }

    private fun onDaysSelected(newDays: List<DayOfWeek>) {
        focusManager.clearFocus()
        onDaysChanged(newDays)
    }
}
