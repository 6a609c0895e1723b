package com.daldevio.websocket.entity

import unnamed.JsonFieldName

/**
 * Every field defaults to null, so any of them may be absent.
 */
data class WebSocketDeviceActiveState(
    @JsonFieldName("activeBay")
    val activeBay: Int? = null,
    @JsonFieldName("activeBayIntensity")
    val activeBayIntensity: Int? = null,
    @JsonFieldName("activeNightlight")
    val activeNightlight: WebSocketNightlight? = null
)
