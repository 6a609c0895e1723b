/*
 * Describes the JSON body for creating a schedule, with Gson keys matching the Kotlin property
 * names.
 */
package com.daldevio.rest.services.schedules

import com.google.gson.annotations.SerializedName

/**
 * Only name and nightlight may be null; the other six fields must be given when building a
 * request.
 */
data class CreateScheduleRequestEntityV3(
    @SerializedName("name") val name: String?,
    @SerializedName("bay") val bay: Int,
    @SerializedName("start") val start: Int,
    @SerializedName("duration") val duration: Int,
    @SerializedName("intensity") val intensity: String,
    @SerializedName("days") val days: Map<String, Boolean>,
    @SerializedName("nightlight") val nightlight: NightlightRequestEntity?,
    @SerializedName("disable") val disable: Boolean,
)
