/*
 * Gson fills a device location: radius, timezone and latitude/longitude coordinates, each left
 * null when its key is missing.
 */
package com.daldevio.rest.entity.response

import com.google.gson.annotations.SerializedName

data class DeviceResponseDeviceLocationEntity(
    @SerializedName("radius") val radius: Float? = null,
    @SerializedName("timezone") val timezone: String?  = null,
    @SerializedName("longitude") val longitude: Double? = null,
    @SerializedName("latitude") val latitude: Double? = null
)
