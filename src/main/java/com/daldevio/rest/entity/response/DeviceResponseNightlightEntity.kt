/*
 * Nightlight color, on state and brightness as parsed from a device response.
 */
package com.daldevio.rest.entity.response

import com.google.gson.annotations.SerializedName

/**
 * Every field defaults to null, so missing JSON keys stay null.
 */
data class DeviceResponseNightlightEntity(
    @field:SerializedName(value = "color")
    val color: String? = null,
    @field:SerializedName(value = "active")
    val active: Boolean? = null,
    @field:SerializedName(value = "brightness")
    val brightness: Int? = null
)
