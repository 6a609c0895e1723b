/*
 * Maps one timer entry through Gson, with keys named as its properties.
 */
package com.daldevio.websocket.entity

import com.google.gson.annotations.SerializedName

/**
 * Same fields as WebSocketTimerRecordV1, except that intensity is a String.
 */
data class WebSocketTimerRecordV2(
    @SerializedName("bay") val bay: Int,
    @SerializedName("start") val start: Long,
    @SerializedName("end") val end: Long? = null,
    @SerializedName("intensity") val intensity: String,
)
