/*
 * Gson model of a returned schedule, with days as ScheduleDaysEntity and the nightlight type taken
 * from the devicedata package.
 */
package com.daldevio.rest.services.schedules

import com.daldevio.rest.services.devicedata.DeviceResponseNightlightEntity
import com.google.gson.annotations.SerializedName

/**
 * number, disableUntil and id are nullable and default to null, so direct construction may leave
 * them out; bay, days, start, end and intensity must be given.
 */
data class ScheduleResponseEntity(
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
