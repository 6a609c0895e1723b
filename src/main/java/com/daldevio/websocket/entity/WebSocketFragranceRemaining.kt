package com.daldevio.websocket.entity

import unnamed.Json

/**
 * Property names differ from the JSON keys "percent" and "days" they map.
 */
data class WebSocketFragranceRemaining(
    @Json("percent") val fragrancePercentage: Int? = null,
    @Json("days") val fragranceExpectedDuration: String? = null,
    @Json("lowFragrance") val lowFragrance: Boolean? = null,
)
