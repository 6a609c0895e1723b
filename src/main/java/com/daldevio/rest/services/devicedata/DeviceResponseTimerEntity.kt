/*
 * Gson model for a timer on one bay, with an intensity and Long start and end values; missing keys
 * default to bay 1, intensity 1 and times of 0.
 */
package com.daldevio.rest.services.devicedata

import com.google.gson.annotations.SerializedName

data class DeviceResponseTimerEntity(
    @SerializedName("bay") val bay: Int? = 1,
    @SerializedName("intensity") val intensity: Int? = 1,
    @SerializedName("start") val start: Long? = 0,
    @SerializedName("end") val end: Long? = 0
)
