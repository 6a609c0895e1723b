/*
 * Maps one timer entry through Gson by matching JSON keys.
 */
package com.daldevio.websocket.entity

import com.google.gson.annotations.SerializedName

/**
 * Only end may be null; intensity is an Int here.
 */
data class WebSocketTimerRecordV1(
    @SerializedName("bay") val bay: Int,
    @SerializedName("start") val start: Long,
    @SerializedName("end") val end: Long? = null,
    @SerializedName("intensity") val intensity: Int,
)
