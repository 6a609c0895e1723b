/*
 * Passes each AnalyticsEvent it receives to the view model's logEvent, so logging can be handed
 * around as a plain function.
 */
package com.daldevio.scheduling.intuitiveschedulesversion2.overview

import com.daldevio.base.analytics.AnalyticsEvent
import com.daldevio.scheduling.intuitiveschedules.overview.SchedulesOverviewViewModel

class LogEventReference(
    private val viewModel: SchedulesOverviewViewModel
) : (AnalyticsEvent) -> Unit {
    override fun invoke(event: AnalyticsEvent) {
        viewModel.logEvent(event)
    }
}
