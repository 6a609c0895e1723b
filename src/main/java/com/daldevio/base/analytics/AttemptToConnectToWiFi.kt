package com.daldevio.base.analytics

import com.daldevio.base.analytics.AnalyticsKeyConstants.Companion.METHOD_KEY
import com.daldevio.base.analytics.AnalyticsKeyConstants.Companion.RSSI_KEY
import unnamed.MapUtils

class AttemptToConnectToWiFi(
    source: DefaultScreenViewedEvent,
    diffuser: DiffuserData,
    method: Method,
    rssi: String? = null
) : DefaultAppEvent(
    name = "Attempt to Connect to WiFi",
    device = diffuser,
    source = source,
    eventType = EventType.APP,
    customProperties = MapUtils.mapOf(
        METHOD_KEY to method.value,
        RSSI_KEY to if (rssi.isNullOrBlank()) "N/A" else rssi,
    )
) {
    /**
     * The value string, not the constant name, is reported, e.g. MANUAL is sent as "Manual".
     */
    enum class Method(val value: String) {
        SAVED("Saved"),
        SEARCHED("Searched"),
        MANUAL("Manual")
    }
}
