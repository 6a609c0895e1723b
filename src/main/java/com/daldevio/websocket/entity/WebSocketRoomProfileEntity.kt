package com.daldevio.websocket.entity

import unnamed.Json

/**
 * Size and height share one measurement type; any field may be null.
 */
data class WebSocketRoomProfileEntity(
    @Json("name") val name: String? = null,
    @Json("type") val type: String? = null,
    @Json("size") val size: WebSocketRoomProfileMeasurementEntity? = null,
    @Json("height") val height: WebSocketRoomProfileMeasurementEntity? = null
)
