/*
 * Gson request body for creating a schedule, where each JSON key equals its property name.
 */
package com.daldevio.rest.services.schedules

import com.google.gson.annotations.SerializedName

/**
 * Days are a list of integers here, unlike the seven booleans in ScheduleResponseEntity; only name
 * and nightlight may be null.
 */
data class CreateScheduleRequestEntity(
        @SerializedName("name") val name: String?,
        @SerializedName("bay") val bay: Int,
        @SerializedName("start") val start: String,
        @SerializedName("end") val end: String,
        @SerializedName("intensity") val intensity: String,
        @SerializedName("days") val days: List<Int>,
        @SerializedName("nightlight") val nightlight: NightlightRequestEntity?,
        @SerializedName("disableUntil") val disableUntil: Long
)
