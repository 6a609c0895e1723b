/*
 * Reports a saved location, sending the range as a raw float in meters and the setup type's
 * serialized name.
 */
package com.daldevio.base.analytics

class LocationSet(
    rangeInMeters: Float,
    setupType: LocationSetSetupType,
    diffuserId: String? = "",
    flow: AnalyticsAppFlow = AnalyticsAppFlow.AWAY_MODE_V2
) : DefaultAppEvent("Location Set", diffuserId, flow, EventType.APP, properties = mapOf(
    "range_meters" to rangeInMeters,
    "setup_type" to setupType.serializedName
))
