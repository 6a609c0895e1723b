/*
 * Wraps SelectWifiNetworkViewModel.logEvent as an (AnalyticsEvent) -> Unit function; invoke
 * forwards each event to receiver.
 */
package unnamed

import com.daldevio.base.analytics.AnalyticsEvent

class SelectWifiNetworkLogEventRef(private val receiver: SelectWifiNetworkViewModel) : (AnalyticsEvent) -> Unit {

    override fun invoke(p0: AnalyticsEvent) = invokeLogEvent(p0)

    fun invokeLogEvent(p0: AnalyticsEvent) = receiver.logEvent(p0)

}
