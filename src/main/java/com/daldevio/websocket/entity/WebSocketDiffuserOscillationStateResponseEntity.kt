/*
 * Gson model of the overall oscillation state: current index, start time, controlling feature and
 * type. Each field defaults to null, so callers must check for absent values.
 */
package com.daldevio.websocket.entity

import com.google.gson.annotations.SerializedName

data class WebSocketDiffuserOscillationStateResponseEntity(
    @SerializedName("currentIndex") val currentIndex: Int? = null,
    @SerializedName("startedAt") val startedAt: Long? = null,
    @SerializedName("controllingFeature") val controllingFeature: String? = null,
    @SerializedName("type") val type: String? = null
)
