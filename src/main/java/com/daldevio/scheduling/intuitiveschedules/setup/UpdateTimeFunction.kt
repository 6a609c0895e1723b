/*
 * Forwards a start and end time to the view model in that order, with no check here that start
 * precedes end.
 */
package com.daldevio.scheduling.intuitiveschedules.setup

import java.time.LocalTime

private class UpdateTimeFunction(
    private val viewModel: ISScheduleSetupViewModel
) : (LocalTime, LocalTime) -> Unit {

    override fun invoke(start: LocalTime, end: LocalTime) {
        viewModel.updateTime(start, end)
    }
}
