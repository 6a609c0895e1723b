/*
 * Carries nightlight settings from JSON: a color string, an active flag and an integer brightness,
 * each null when its key is absent.
 */
package com.daldevio.rest.services.devicedata

import com.google.gson.annotations.SerializedName

data class HomeDiffuserNightlightResponseEntity(
    @field:SerializedName("color") val color: String? = null,
    @field:SerializedName("active") val active: Boolean? = null,
    @field:SerializedName("brightness") val brightness: Int? = null,
)
