/*
 * Wraps the view model's logEvent as an (AnalyticsEvent) -> Unit, passing each event straight on.
 */
package com.daldevio.awaymode.locationsetup

import com.daldevio.base.analytics.AnalyticsEvent

internal class LogEventReference(
    private val receiver: AwayModeLocationSetupViewModel
) : (AnalyticsEvent) -> Unit {
    override fun invoke(event: AnalyticsEvent) {
        receiver.logEvent(event)
    }
}
