/*
 * Gson model for nightlight settings, with the colour kept as a string, an active flag and a
 * brightness value.
 */
package com.daldevio.rest.services.devicedata

import com.google.gson.annotations.SerializedName

data class DeviceResponseNightlightEntity(
    @SerializedName("color") val color: String? = null,
    @SerializedName("active") val active: Boolean? = null,
    @SerializedName("brightness") val brightness: Int? = null
)
