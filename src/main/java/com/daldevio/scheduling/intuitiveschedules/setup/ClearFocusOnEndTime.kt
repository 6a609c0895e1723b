/*
 * End-time callback that clears Compose focus and then forwards the selected LocalTime unchanged;
 * no check against any start time is made here.
 */
package com.daldevio.scheduling.intuitiveschedules.setup

import androidx.compose.ui.focus.FocusManager
import java.time.LocalTime

class ClearFocusOnEndTime(
    private val focusManager: FocusManager,
    private val onEndTimeChanged: (LocalTime) -> Unit,
) : (LocalTime) -> Unit {
    override fun invoke(time: LocalTime) {
        onEndTimeSelected(time)
    }

    private fun onEndTimeSelected(time: LocalTime) {
        focusManager.clearFocus()
        onEndTimeChanged(time)
    }
}
