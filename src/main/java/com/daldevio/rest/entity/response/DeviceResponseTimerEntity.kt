/*
 * Timer entry parsed from a device response.
 */
package com.daldevio.rest.entity.response

import com.google.gson.annotations.SerializedName

/**
 * Because every parameter has a default, absent keys keep them: bay and intensity 1, start and end
 * 0.
 */
data class DeviceResponseTimerEntity (
    @field:SerializedName(value = "bay")
    val bay: Int? = 1,
    @field:SerializedName(value = "intensity")
    val intensity: Int? = 1,
    @field:SerializedName(value = "start")
    val start: Long? = 0L,
    @field:SerializedName(value = "end")
    val end: Long? = 0L
)
