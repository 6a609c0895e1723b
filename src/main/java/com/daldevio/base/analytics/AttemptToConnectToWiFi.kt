/*
 * Records an APP-type attempt to join WiFi for a diffuser, linked to the screen it came from, with
 * the connection method and the signal strength.
 */
package com.daldevio.base.analytics

import com.daldevio.base.analytics.AnalyticsKeyConstants.Companion.METHOD_KEY
import com.daldevio.base.analytics.AnalyticsKeyConstants.Companion.RSSI_KEY

class AttemptToConnectToWiFi(
    source: DefaultScreenViewedEvent,
    diffuser: DiffuserData,
    method: Method,
    rssi: String? = null
) : DefaultAppEvent(
    eventName = "Attempt to Connect to WiFi",
    diffuser = diffuser,
    source = source,
    eventType = EventType.APP,
    properties = mapOf(
        METHOD_KEY to method.value,
        RSSI_KEY to if (rssi.isNullOrBlank()) "N/A" else rssi,
    )
) {
    enum class Method(val value: String) {
        SAVED("Saved"),
        SEARCHED("Searched"),
        MANUAL("Manual")
    }
}
