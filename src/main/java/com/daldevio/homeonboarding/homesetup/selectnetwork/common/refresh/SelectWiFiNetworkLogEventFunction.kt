/*
 * Wraps the view model's event logging as a function value, so callers can log analytics events
 * without holding the view model.
 */
package com.daldevio.homeonboarding.homesetup.selectnetwork.common.refresh

import com.daldevio.base.analytics.AnalyticsEvent
import com.daldevio.homeonboarding.homesetup.selectnetwork.common.SelectWiFiNetworkViewModel

internal class SelectWiFiNetworkLogEventFunction(
    private val viewModel: SelectWiFiNetworkViewModel
) : (AnalyticsEvent) -> Unit {

    override fun invoke(event: AnalyticsEvent) {
        viewModel.logEvent(event)
    }
}
