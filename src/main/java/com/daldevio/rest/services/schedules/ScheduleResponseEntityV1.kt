/*
 * Models one schedule read from a JSON response, with each property bound by Gson to its annotated
 * key.
 */
package com.daldevio.rest.services.schedules

import com.google.gson.annotations.SerializedName
import com.daldevio.rest.services.devicedata.DeviceResponseNightlightEntity

/**
 * Unlike the V2 response, intensity is an Int here; number, disableUntil and id default to null
 * when the constructor is called directly without them.
 */
data class ScheduleResponseEntityV1(
    @SerializedName("number") val number: Int? = null,
    @SerializedName("bay") val bay: Int,
    @SerializedName("days") val days: ScheduleDaysEntity,
    @SerializedName("end") val end: String,
    @SerializedName("intensity") val intensity: Int,
    @SerializedName("name") val name: String?,
    @SerializedName("nightlight") val nightlight: DeviceResponseNightlightEntity?,
    @SerializedName("start") val start: String,
    @SerializedName("disableUntil") val disableUntil: Long? = null,
    @SerializedName("id") val id: String? = null
)
