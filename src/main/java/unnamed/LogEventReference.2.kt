/*
 * Function object that forwards each AnalyticsEvent it receives to the view model's logEvent.
 */
package unnamed

import com.daldevio.base.analytics.AnalyticsEvent

class AwayModeLocationSetupLogEventRef(
    private val viewModel: AwayModeLocationSetupViewModel,
) : (AnalyticsEvent) -> Unit {
    override fun invoke(p1: AnalyticsEvent) {
        viewModel.logEvent(p1)
    }
}
