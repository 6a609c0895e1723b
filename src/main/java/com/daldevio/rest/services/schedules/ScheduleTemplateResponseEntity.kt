/*
 * Holds one schedule template as Gson reads it from JSON, each property bound to its
 * SerializedName key.
 */
package com.daldevio.rest.services.schedules

import com.google.gson.annotations.SerializedName

/**
 * Start, end and intensity stay raw strings and days stays a list of integers; nothing here parses
 * them.
 */
data class ScheduleTemplateResponseEntity(
    @SerializedName("nightlight") val nightlight: ScheduleNightlightEntity,
    @SerializedName("start") val start: String,
    @SerializedName("end") val end: String,
    @SerializedName("days") val days: List<Int>,
    @SerializedName("intensity") val intensity: String,
    @SerializedName("name") val name: String,
    @SerializedName("imageURL") val imageURL: String
)
