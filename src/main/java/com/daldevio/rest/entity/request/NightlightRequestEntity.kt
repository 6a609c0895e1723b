/*
 * Gson request body for a nightlight setting: an on/off flag, a color string and an integer
 * brightness.
 */
package com.daldevio.rest.entity.request

import com.google.gson.annotations.SerializedName

data class NightlightRequestEntity(
    @SerializedName("active") val active: Boolean,
    @SerializedName("color") val color: String,
    @SerializedName("brightness") val brightness: Int
)
