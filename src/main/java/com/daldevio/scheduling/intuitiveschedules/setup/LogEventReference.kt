/*
 * Function object that forwards each analytics event to the view model's logEvent, so it fits
 * wherever an (AnalyticsEvent) -> Unit callback is expected.
 */
package com.daldevio.scheduling.intuitiveschedules.setup

import com.daldevio.base.analytics.AnalyticsEvent

private class LogEventReference(private val viewModel: ISScheduleSetupViewModel) :
    Function1<AnalyticsEvent, Unit> {
    override fun invoke(p1: AnalyticsEvent) {
        viewModel.logEvent(p1)
    }
}
