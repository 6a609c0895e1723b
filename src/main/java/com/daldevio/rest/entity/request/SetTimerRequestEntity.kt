/*
 * Carries a timer request for Gson; JSON keys differ from property names, e.g. bayIndex is "bay"
 * and override is "validateOverride".
 */
package com.daldevio.rest.entity.request

import com.google.gson.annotations.SerializedName

data class SetTimerRequestEntity(
    @field:SerializedName("bay")
    val bayIndex: Int,
    @field:SerializedName("intensity")
    val fragranceIntensity: Int,
    @field:SerializedName("start")
    val startTime: Long,
    @field:SerializedName("end")
    val endTime: Long,
    @field:SerializedName("validateOverride")
    val override: Boolean
)
