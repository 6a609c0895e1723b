/*
 * A function object that passes each analytics event it receives straight to the view model's
 * logEvent.
 */
package com.daldevio.devicecontrol.diffusercontrol

import com.daldevio.base.analytics.AnalyticsEvent

internal class LogEventAction2(
    private val viewModel: FragranceControlViewModel
) : (AnalyticsEvent) -> Unit {
    override fun invoke(event: AnalyticsEvent) {
        viewModel.logEvent(event)
    }
}
