/*
 * Function object that forwards each analytics event unchanged to the view model's logEvent.
 */
package unnamed

import com.daldevio.base.analytics.AnalyticsEvent

class AwayModeSettingsLogEventRef(
    private val viewModel: AwayModeSettingsViewModel
) : (AnalyticsEvent) -> Unit {
    override fun invoke(p1: AnalyticsEvent) {
        viewModel.logEvent(p1)
    }
}
