/*
 * Passes each LocalTime unchanged to onChanged; StartTimePickerContent remembers one as its picker
 * callback.
 */
package com.daldevio.scheduling.intuitiveschedulesversion2.setup

import java.time.LocalTime

class TimeChangeForwarder(
    private val onChanged: (LocalTime) -> Unit,
) : (LocalTime) -> Unit {
    fun handleTime(newTime: LocalTime) {
        onChanged(newTime)
    }

    override fun invoke(newTime: LocalTime) = handleTime(newTime)
}
