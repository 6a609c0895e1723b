package com.daldevio.websocket.entity

import unnamed.JsonName

/**
 * Both fields are var and nullable, so status and percent can change in place.
 */
data class WebSocketDeviceOta(
    @JsonName("status") var status: String? = null,
    @JsonName("percent") var percent: Int? = null
)
