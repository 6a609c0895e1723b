/*
 * Carries the fields of a create-schedule request, each bound by Gson to the JSON key in its
 * SerializedName annotation.
 */
package com.daldevio.rest.services.schedules

import com.google.gson.annotations.SerializedName

/**
 * Only name and nightlight are declared nullable, and days is a plain list of integers.
 */
data class CreateScheduleRequestEntityV2(
    @SerializedName("name") val name: String?,
    @SerializedName("bay") val bay: Int,
    @SerializedName("start") val start: String,
    @SerializedName("end") val end: String,
    @SerializedName("intensity") val intensity: String,
    @SerializedName("days") val days: List<Int>,
    @SerializedName("nightlight") val nightlight: NightlightRequestEntity?,
    @SerializedName("disableUntil") val disableUntil: Long
)
