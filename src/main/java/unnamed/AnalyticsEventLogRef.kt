/*
 * Wraps a view model as a one-argument function, so each analytics event passed in goes to its
 * logEvent.
 */
package unnamed

import com.daldevio.base.analytics.AnalyticsEvent

class AnalyticsEventLogRef(private val viewModel: SchedulesOverviewViewModel) :
    Function1<AnalyticsEvent, Unit> {
    override fun invoke(p1: AnalyticsEvent) {
        forwardAnalyticsEvent(p1)
    }

    fun forwardAnalyticsEvent(p0: AnalyticsEvent) {
        viewModel.logEvent(p0)
    }
}
