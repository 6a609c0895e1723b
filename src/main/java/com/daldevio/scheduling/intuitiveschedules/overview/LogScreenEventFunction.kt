/*
 * Wraps SchedulesOverviewViewModel.logScreenEvent as a function value, so screen events can be
 * logged without holding the view model.
 */
package com.daldevio.scheduling.intuitiveschedules.overview

import com.daldevio.base.analytics.ScreenEvents.ScreenEvent

@Suppress("ClassName")
internal class LogScreenEventFunction(private val viewModel: SchedulesOverviewViewModel) :
    (ScreenEvent) -> Unit {
    override fun invoke(p1: ScreenEvent) = viewModel.logScreenEvent(p1)
}
