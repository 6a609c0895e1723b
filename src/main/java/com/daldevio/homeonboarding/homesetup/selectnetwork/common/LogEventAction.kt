/*
 * Function object that hands each analytics event to the view model's logEvent, so it fits where
 * an (AnalyticsEvent) -> Unit is expected.
 */
package com.daldevio.homeonboarding.homesetup.selectnetwork.common

import com.daldevio.base.analytics.AnalyticsEvent

internal class LogEventAction(
    private val viewModel: SelectWiFiNetworkViewModel
) : (AnalyticsEvent) -> Unit {
    override fun invoke(event: AnalyticsEvent) {
        viewModel.logEvent(event)
    }
}
