/*
 * Adapts the view model's event logging into a plain function value that forwards each analytics
 * event unchanged.
 */
package com.daldevio.scheduling.intuitiveschedules.setup

import com.daldevio.base.analytics.AnalyticsEvent

private class LogEventFunction(
    private val viewModel: ISScheduleSetupViewModel
) : (AnalyticsEvent) -> Unit {

    override fun invoke(event: AnalyticsEvent) {
        viewModel.logEvent(event)
    }
}
