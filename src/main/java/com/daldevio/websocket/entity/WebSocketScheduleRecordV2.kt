/*
 * Maps one schedule entry to and from JSON through Gson, with each JSON key matching its property
 * name.
 */
package com.daldevio.websocket.entity

import com.google.gson.annotations.SerializedName

/**
 * Only name, id, nightlight and disableUntil are nullable; start, end and intensity are held as
 * strings.
 */
data class WebSocketScheduleRecordV2(
    @SerializedName("number") val number: Int,
    @SerializedName("name") val name: String? = null,
    @SerializedName("id") val id: String? = null,
    @SerializedName("nightlight") val nightlight: WebSocketNightlight? = null,
    @SerializedName("disableUntil") val disableUntil: Long? = null,
    @SerializedName("bay") val bay: Int,
    @SerializedName("days") val days: WebSocketScheduleDays,
    @SerializedName("start") val start: String,
    @SerializedName("end") val end: String,
    @SerializedName("intensity") val intensity: String,
)
