/*
 * Passes each LocalTime it receives to onChanged unchanged; EndTimePickerContent remembers one as
 * its picker callback.
 */
package com.daldevio.scheduling.intuitiveschedulesversion2.setup

import java.time.LocalTime

class EndTimeChangeForwarder(
    private val onChanged: (LocalTime) -> Unit,
) : (LocalTime) -> Unit {
    fun handleTime(newTime: LocalTime) {
        onChanged(newTime)
    }

    override fun invoke(newTime: LocalTime) = handleTime(newTime)
}
