/*
 * A function object that delegates every received analytics event, unchanged, to the view model's
 * logEvent for logging.
 */
package com.daldevio.awaymode.settings

import com.daldevio.base.analytics.AnalyticsEvent

internal class LogEventFromSection4Item6(
    private val viewModel: AwayModeSettingsViewModel
) : (AnalyticsEvent) -> Unit {
    override fun invoke(it: AnalyticsEvent) {
        viewModel.logEvent(it)
    }
}
