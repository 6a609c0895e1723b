package com.daldevio.websocket.entity

import unnamed.JsonName

/**
 * All fields are optional; radius is Float while the coordinates are Double.
 */
data class WebSocketDeviceLocation(
    @JsonName("latitude") val latitude: Double?= null,
    @JsonName("longitude") val longitude: Double?= null,
    @JsonName("radius") val radius: Float?= null,
    @JsonName("timezone") val timezone: String?= null
)
