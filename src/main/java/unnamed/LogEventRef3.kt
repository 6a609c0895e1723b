/*
 * Exposes the view model's logEvent as a function value taking an AnalyticsEvent.
 */
package unnamed

import com.daldevio.base.analytics.AnalyticsEvent

class LogEventRef3(private val viewModel: FragranceControlViewModel) : Function1<AnalyticsEvent, Unit> {
    override fun invoke(event: AnalyticsEvent) {
        viewModel.logEvent(event)
    }
}
