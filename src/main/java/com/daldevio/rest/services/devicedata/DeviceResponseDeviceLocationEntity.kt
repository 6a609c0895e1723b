/*
 * Gson model for a device's location: a radius, a timezone string and longitude/latitude
 * coordinates, each nullable and defaulting to null.
 */
package com.daldevio.rest.services.devicedata

import com.google.gson.annotations.SerializedName

data class DeviceResponseDeviceLocationEntity(
    @SerializedName("radius") val radius: Float? = null,
    @SerializedName("timezone") val timezone: String? = null,
    @SerializedName("longitude") val longitude: Double? = null,
    @SerializedName("latitude") val latitude: Double? = null
)
