/*
 * Builds the body for creating a schedule from a bay, start and end strings, an intensity, a list
 * of days and an optional nightlight.
 */
package com.daldevio.rest.entity.request

import com.google.gson.annotations.SerializedName

/**
 * name and nightlight are nullable, and Gson omits null fields by default, so they may be absent
 * from the JSON.
 */
data class CreateScheduleRequestEntity(
    @SerializedName("name")
    val name: String?,
    @SerializedName("bay")
    val bay: Int,
    @SerializedName("start")
    val start: String,
    @SerializedName("end")
    val end: String,
    @SerializedName("intensity")
    val intensity: Int,
    @SerializedName("days")
    val days: List<Int>,
    @SerializedName("nightlight")
    val nightlight: NightlightRequestEntity?,
    @SerializedName("disableUntil")
    val disableUntil: Long
)
