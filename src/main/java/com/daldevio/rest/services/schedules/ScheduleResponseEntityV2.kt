/*
 * Models one schedule read from a JSON response, matching the V1 shape field for field except for
 * intensity.
 */
package com.daldevio.rest.services.schedules

import com.google.gson.annotations.SerializedName
import com.daldevio.rest.services.devicedata.DeviceResponseNightlightEntity

/**
 * Intensity is a String rather than the V1 Int; number, disableUntil and id default to null only
 * for direct constructor calls.
 */
data class ScheduleResponseEntityV2(
    @SerializedName("number") val number: Int? = null,
    @SerializedName("bay") val bay: Int,
    @SerializedName("days") val days: ScheduleDaysEntity,
    @SerializedName("end") val end: String,
    @SerializedName("intensity") val intensity: String,
    @SerializedName("name") val name: String?,
    @SerializedName("nightlight") val nightlight: DeviceResponseNightlightEntity?,
    @SerializedName("start") val start: String,
    @SerializedName("disableUntil") val disableUntil: Long? = null,
    @SerializedName("id") val id: String? = null
)
