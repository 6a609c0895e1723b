/*
 * Wraps the settings view model in a function object, so callers receive a plain analytics-event
 * lambda that forwards each event to logEvent.
 */
package com.daldevio.devicesetup.diffusersettings

import com.daldevio.base.analytics.AnalyticsEvent
import com.daldevio.devicesetup.viewmodel.DiffuserSettingsViewModel

class DiffuserLogEventAction(val viewModel: DiffuserSettingsViewModel): (AnalyticsEvent) -> Unit {
    override fun invoke(analyticsEvent: AnalyticsEvent) {
        viewModel.logEvent(analyticsEvent)
    }
}
