package com.daldevio.websocket.entity

import unnamed.wpb

/**
 * Matches V1 except bay1Intensity and bay2Intensity are String rather than Int.
 */
data class WebSocketDeviceDefaultsV2(
    @wpb("bay")
    val bay: Int? = null,
    @wpb("bay1Intensity")
    val bay1Intensity: String? = null,
    @wpb("bay2Intensity")
    val bay2Intensity: String? = null,
    @wpb("nightlight")
    val nightlight: WebSocketNightlight? = null,
)
