/*
 * Describes a schedule template read from JSON, which carries an imageURL but has no bay, number
 * or id.
 */
package com.daldevio.rest.services.schedules

import com.google.gson.annotations.SerializedName

/**
 * No field is nullable or defaulted; days is an integer list, not a ScheduleDaysEntity.
 */
data class ScheduleTemplateResponseEntityV2(
    @SerializedName("nightlight") val nightlight: ScheduleNightlightEntity,
    @SerializedName("start") val start: String,
    @SerializedName("end") val end: String,
    @SerializedName("days") val days: List<Int>,
    @SerializedName("intensity") val intensity: String,
    @SerializedName("name") val name: String,
    @SerializedName("imageURL") val imageURL: String,
)
