/*
 * Holds one schedule template as read from JSON: nightlight settings, start and end times as
 * strings, day numbers, an intensity, a name and an image URL.
 */
package com.daldevio.rest.entity.response

import com.google.gson.annotations.SerializedName

data class ScheduleTemplateResponseEntity(
    @SerializedName("nightlight")
    val nightlight: ScheduleNightlightEntity,
    @SerializedName("start")
    val start: String,
    @SerializedName("end")
    val end: String,
    @SerializedName("days")
    val days: List<Int>,
    @SerializedName("intensity")
    val intensity: Int,
    @SerializedName("name")
    val name: String,
    @SerializedName("imageURL")
    val imageURL: String
)
