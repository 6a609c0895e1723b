/*
 * Gson-mapped timer for one bay, with a Long start, an intensity string and an optional Long end.
 */
package com.daldevio.websocket.entity

import com.google.gson.annotations.SerializedName

data class WebSocketTimerRecord(
    @SerializedName("bay") val bay: Int,
    @SerializedName("start") val start: Long,
    @SerializedName("end") val end: Long? =null,
    @SerializedName("intensity") val intensity: String,
)
