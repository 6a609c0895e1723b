package com.daldevio.websocket.entity

import unnamed.Json

/**
 * Every field may be null, so readers must check each one.
 */
data class WebSocketDiffuserOscillationStateResponseEntity(
    @Json("currentIndex") val currentIndex: Int? = null,
    @Json("startedAt") val startedAt: Long? = null,
    @Json("controllingFeature") val controllingFeature: String? = null,
    @Json("type") val type: String? = null
)
