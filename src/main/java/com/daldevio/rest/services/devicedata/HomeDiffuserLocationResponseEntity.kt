/*
 * Holds a location parsed from JSON by Gson: latitude and longitude as doubles, a float radius and
 * a timezone string, each null when absent.
 */
package com.daldevio.rest.services.devicedata

import com.google.gson.annotations.SerializedName

data class HomeDiffuserLocationResponseEntity(
    @field:SerializedName("radius") val radius: Float? = null,
    @field:SerializedName("timezone") val timezone: String? = null,
    @field:SerializedName("longitude") val longitude: Double? = null,
    @field:SerializedName("latitude") val latitude: Double? = null,
)
