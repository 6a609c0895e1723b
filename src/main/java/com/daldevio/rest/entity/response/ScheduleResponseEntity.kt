/*
 * Describes one schedule read from JSON by Gson: a bay, the weekdays it runs on, start and end as
 * strings, an intensity and an optional nightlight.
 */
package com.daldevio.rest.entity.response

import com.google.gson.annotations.SerializedName

/**
 * number, disableUntil and id default to null, so code can build a schedule without them.
 * nightlight uses DeviceResponseNightlightEntity, not ScheduleNightlightEntity.
 */
data class ScheduleResponseEntity(
    @SerializedName("number")
    val number: Int? = null,
    @SerializedName("bay")
    val bay: Int,
    @SerializedName("days")
    val days: ScheduleDaysEntity,
    @SerializedName("end")
    val end: String,
    @SerializedName("intensity")
    val intensity: Int,
    @SerializedName("name")
    val name: String?,
    @SerializedName("nightlight")
    val nightlight: DeviceResponseNightlightEntity?,
    @SerializedName("start")
    val start: String,
    @SerializedName("disableUntil")
    val disableUntil: Long? = null,
    @SerializedName("id")
    val id: String? = null,
)
