/*
 * One bay's oscillation entry: bay number, intensity as text and duration as a Long, each null
 * when its key is missing.
 */
package com.daldevio.rest.services.devicedata

import com.google.gson.annotations.SerializedName

data class DiffuserOscillationBayStateResponseEntity(
    @field:SerializedName("bay") val bay: Int? = null,
    @field:SerializedName("intensity") val intensity: String? = null,
    @field:SerializedName("duration") val duration: Long? = null
)
