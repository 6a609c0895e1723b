/*
 * Gson-mapped schedule entry carrying a number, bay, days, start and end strings and an intensity,
 * plus an optional name, id, nightlight and disableUntil value.
 */
package com.daldevio.websocket.entity

import com.google.gson.annotations.SerializedName

/**
 * Start and end are kept as strings and not parsed here; only name, id, nightlight and
 * disableUntil are nullable with null defaults.
 */
data class WebSocketScheduleRecordV1(
    @SerializedName("number") val number: Int,
    @SerializedName("name") val name: String? = null,
    @SerializedName("id") val id: String? = null,
    @SerializedName("nightlight") val nightlight: WebSocketNightlight? = null,
    @SerializedName("disableUntil") val disableUntil: Long? = null,
    @SerializedName("bay") val bay: Int,
    @SerializedName("days") val days: WebSocketScheduleDays,
    @SerializedName("start") val start: String,
    @SerializedName("end") val end: String,
    @SerializedName("intensity") val intensity: Int,
)
