package com.daldevio.websocket.entity

import unnamed.wpb

/**
 * All fields default to null; bay intensities are Int here, String in V2.
 */
data class WebSocketDeviceDefaultsV1(
    @wpb("bay")
    val bay: Int? = null,
    @wpb("bay1Intensity")
    val bay1Intensity: Int? = null,
    @wpb("bay2Intensity")
    val bay2Intensity: Int? = null,
    @wpb("nightlight")
    val nightlight: WebSocketNightlight? = null,
)
