package com.daldevio.websocket.entity

import unnamed.JsonName

/**
 * Every field defaults to null, so callers may set any subset.
 */
data class WebSocketDeviceDefaults(
    @JsonName("bay") val bay:Int? = null,
    @JsonName("bay1Intensity") val bay1Intensity: String? = null,
    @JsonName("bay2Intensity") val bay2Intensity: String? = null,
    @JsonName("nightlight") val nightlight: WebSocketNightlight?= null
)
