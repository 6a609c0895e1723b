/*
 * Holds one diffuser timer entry read from JSON. Every parameter has a default, so missing keys
 * keep bay 1, start 0 and end 0.
 */
package com.daldevio.rest.services.devicedata

import com.google.gson.annotations.SerializedName

data class HomeDiffuserTimerResponseEntity(
    @field:SerializedName("bay")
    val bay: Int?=1,
    @field:SerializedName("intensity")
    val intensity: String?=null,
    @field:SerializedName("start")
    val start: Long?=0,
    @field:SerializedName("end")
    val end: Long?=0,
)
