/*
 * Describes a schedule update sent through Gson, with every field nullable.
 */
package com.daldevio.rest.services.schedules

import com.google.gson.annotations.SerializedName

/**
 * Start, end and intensity are strings, days a list of integers, and disableUntil a Long;
 * nightlight nests its own request entity.
 */
data class UpdateScheduleRequestEntityV2(
    @SerializedName("name")
    val name: String?,
    @SerializedName("bay")
    val bay: Int?,
    @SerializedName("start")
    val start: String?,
    @SerializedName("end")
    val end: String?,
    @SerializedName("intensity")
    val intensity: String?,
    @SerializedName("days")
    val days: List<Int>?,
    @SerializedName("nightlight")
    val nightlight: NightlightRequestEntity?,
    @SerializedName("disableUntil")
    val disableUntil: Long?
)
