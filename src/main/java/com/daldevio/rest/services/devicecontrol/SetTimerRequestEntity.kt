/*
 * Holds a bay, an intensity string, start and end as Long values and a Boolean; Gson writes
 * override under the key "validateOverride" and the others under short keys.
 */
package com.daldevio.rest.services.devicecontrol

import com.google.gson.annotations.SerializedName

data class SetTimerRequestEntity(
    @field:SerializedName("bay")
    val bayIndex: Int,
    @field:SerializedName("intensity")
    val fragranceIntensity: String,
    @field:SerializedName("start")
    val startTime: Long,
    @field:SerializedName("end")
    val endTime: Long,
    @field:SerializedName("validateOverride")
    val override: Boolean
)
