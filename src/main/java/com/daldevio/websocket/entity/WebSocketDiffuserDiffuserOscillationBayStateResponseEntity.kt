package com.daldevio.websocket.entity

import unnamed.Json

/**
 * Every field defaults to null, so callers must handle partial bay entries.
 */
data class WebSocketDiffuserDiffuserOscillationBayStateResponseEntity(
    @Json("bay") val bay: Int? = null,
    @Json("intensity") val intensity: String? = null,
    @Json("duration") val duration: Long? = null,
)
