/*
 * Overall oscillation status read from JSON: current index, start time as a Long, controlling
 * feature and type, each left null when its key is absent.
 */
package com.daldevio.rest.services.devicedata

import com.google.gson.annotations.SerializedName

data class DiffuserOscillationStateResponseEntity(
    @field:SerializedName("currentIndex") val currentIndex: Int? = null,
    @field:SerializedName("startedAt") val startedAt: Long? = null,
    @field:SerializedName("controllingFeature") val controllingFeature: String? = null,
    @field:SerializedName("type") val type: String? = null
)
