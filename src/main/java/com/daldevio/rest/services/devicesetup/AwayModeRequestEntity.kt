/*
 * Request body with a required awayMode flag plus an optional radius and a longitude/latitude
 * pair. The three location fields are nullable, so the flag can be sent without them.
 */
package com.daldevio.rest.services.devicesetup

import com.google.gson.annotations.SerializedName

data class AwayModeRequestEntity(
    @field:SerializedName("awayMode")
    val awayMode: Boolean,
    @field:SerializedName("radius")
    val radius: Float?,
    @field:SerializedName("longitude")
    val longitude: Double?,
    @field:SerializedName("latitude")
    val latitude: Double?
)
