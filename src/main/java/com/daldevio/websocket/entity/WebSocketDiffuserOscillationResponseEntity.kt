package com.daldevio.websocket.entity

import unnamed.Json

/**
 * Carries one overall state plus per-bay states; either may be null.
 */
data class WebSocketDiffuserOscillationResponseEntity(
    @Json("state") val state: WebSocketDiffuserOscillationStateResponseEntity? = null,
    @Json("states") val states: List<WebSocketDiffuserDiffuserOscillationBayStateResponseEntity>? = null
)
