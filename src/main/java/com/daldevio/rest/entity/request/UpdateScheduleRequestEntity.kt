/*
 * Describes a schedule update for Gson in which every property is nullable; start and end are
 * strings, days is a list of integers, and nightlight is a nested request entity.
 */
package com.daldevio.rest.entity.request

import com.google.gson.annotations.SerializedName

data class UpdateScheduleRequestEntity(
    @field:SerializedName("name")
    val name: String?,
    @field:SerializedName("bay")
    val bay: Int?,
    @field:SerializedName("start")
    val start: String?,
    @field:SerializedName("end")
    val end: String?,
    @field:SerializedName("intensity")
    val intensity: Int?,
    @field:SerializedName("days")
    val days: List<Int>?,
    @field:SerializedName("nightlight")
    val nightlight: NightlightRequestEntity?,
    @field:SerializedName("disableUntil")
    val disableUntil: Long?
)
