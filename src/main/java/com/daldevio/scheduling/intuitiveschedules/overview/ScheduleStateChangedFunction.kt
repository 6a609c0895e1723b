/*
 * Turns the view model's scheduleStateChanged into a function value taking the schedule item and
 * its new boolean state.
 */
package com.daldevio.scheduling.intuitiveschedules.overview

@Suppress("ClassName")
internal class ScheduleStateChangedFunction(private val viewModel: SchedulesOverviewViewModel) :
    (ScheduleItem, Boolean) -> Unit {
    override fun invoke(p1: ScheduleItem, p2: Boolean) = viewModel.scheduleStateChanged(
        p1,
        p2,
    )
}
