/*
 * Wraps SchedulesOverviewViewModel.logEvent as a function value, so callers can log analytics
 * events without holding the view model.
 */
package com.daldevio.scheduling.intuitiveschedules.overview

import com.daldevio.base.analytics.AnalyticsEvent

@Suppress("ClassName")
internal class LogEventFunction(private val viewModel: SchedulesOverviewViewModel) :
    (AnalyticsEvent) -> Unit {
    override fun invoke(p1: AnalyticsEvent) = viewModel.logEvent(p1)
}
