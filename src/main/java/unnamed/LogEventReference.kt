/*
 * Exposes MainViewModel.logEvent as a function value that forwards each event.
 */
package unnamed

import com.daldevio.base.analytics.AnalyticsEvent

class LogEventReference(private val receiver: MainViewModel) : (AnalyticsEvent) -> Unit {
    override fun invoke(event: AnalyticsEvent) = receiver.logEvent(event)
}
