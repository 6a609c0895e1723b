/*
 * Bundles one Wi-Fi connection attempt for a diffuser with the screen, app flow and method context
 * used by the analytics types.
 */
package unnamed

import com.daldevio.base.analytics.AnalyticsAppFlow
import com.daldevio.base.analytics.AttemptToConnectToWiFi
import com.daldevio.base.analytics.DefaultScreenViewedEvent

data class WiFiConnectionAttemptData(
    val diffuserId: String,
    val accessPoint: WifiAccessPoint,
    val screenSource: DefaultScreenViewedEvent,
    val flow: AnalyticsAppFlow,
    val connectionAttemptMethod: AttemptToConnectToWiFi.Method
)
