/*
 * Gson wrapper for diffuser oscillation data. It holds one overall state and a per-bay list of
 * states, and either may be null.
 */
package com.daldevio.websocket.entity

import com.google.gson.annotations.SerializedName

data class WebSocketDiffuserOscillationResponseEntity(
    @SerializedName("state") val state: WebSocketDiffuserOscillationStateResponseEntity? = null,
    @SerializedName("states") val states: List<WebSocketDiffuserDiffuserOscillationBayStateResponseEntity>? = null
)
