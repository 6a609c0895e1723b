/*
 * Reports which kind of location was chosen, sending the enum's serialized name as the "type"
 * property.
 */
package com.daldevio.base.analytics

class LocationSelected(
    selectedType: LocationSelectedType,
    diffuserId: String? = "",
    flow: AnalyticsAppFlow = AnalyticsAppFlow.AWAY_MODE_V2
) : DefaultAppEvent("Location Selected", diffuserId, flow, EventType.APP, properties = mapOf(
    "type" to selectedType.serializedName
))
