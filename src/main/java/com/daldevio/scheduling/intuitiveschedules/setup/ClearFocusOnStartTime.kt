/*
 * Start-time callback that clears Compose focus, then forwards the LocalTime untouched, with no
 * ordering check against any end time.
 */
package com.daldevio.scheduling.intuitiveschedules.setup

import androidx.compose.ui.focus.FocusManager
import java.time.LocalTime

class ClearFocusOnStartTime(
    private val focusManager: FocusManager,
    private val onStartTimeChanged: (LocalTime) -> Unit,
) : (LocalTime) -> Unit {
    override fun invoke(time: LocalTime) {
        onStartTimeSelected(time)
    }

    private fun onStartTimeSelected(time: LocalTime) {
        focusManager.clearFocus()
        onStartTimeChanged(time)
    }
}
