/*
 * Away-mode request body. Radius and coordinates are nullable, and by default Gson omits null
 * fields from its output.
 */
package com.daldevio.rest.entity.request

import com.google.gson.annotations.SerializedName

data class AwayModeRequestEntity(
    @SerializedName("awayMode") val awayMode: Boolean,
    @SerializedName("radius") val radius: Float?,
    @SerializedName("longitude") val longitude: Double?,
    @SerializedName("latitude") val latitude: Double?
)
