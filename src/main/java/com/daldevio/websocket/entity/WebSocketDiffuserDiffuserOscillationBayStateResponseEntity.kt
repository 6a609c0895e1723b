/*
 * Gson model of one bay's oscillation entry. Every field is nullable and defaults to null, so
 * callers must handle absent values.
 */
package com.daldevio.websocket.entity

import com.google.gson.annotations.SerializedName

data class WebSocketDiffuserDiffuserOscillationBayStateResponseEntity(
    @SerializedName("bay") val bay: Int? = null,
    @SerializedName("intensity") val intensity: String? = null,
    @SerializedName("duration") val duration: Long? = null,
)
