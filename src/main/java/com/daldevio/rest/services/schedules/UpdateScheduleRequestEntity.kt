/*
 * Carries the body of a schedule update request that Gson maps to JSON, one key per property.
 */
package com.daldevio.rest.services.schedules

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable but has no default, so callers pass all eight, using null where a
 * value is absent.
 */
data class UpdateScheduleRequestEntity(
    @SerializedName("name") val name: String?,
    @SerializedName("bay") val bay: Int?,
    @SerializedName("start") val start: String?,
    @SerializedName("end") val end: String?,
    @SerializedName("intensity") val intensity: String?,
    @SerializedName("days") val days: List<Int>?,
    @SerializedName("nightlight") val nightlight: NightlightRequestEntity?,
    @SerializedName("disableUntil") val disableUntil: Long?
)
