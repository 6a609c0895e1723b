/*
 * Request body setting one bay's fragrance intensity on a controller; bayIndex serializes as
 * "bay".
 */
package com.daldevio.rest.services.devicecontrol

import com.google.gson.annotations.SerializedName

data class SetFragranceIntensityRequestEntityV2(
    @SerializedName("controller") val controller: String,
    @SerializedName("bay") val bayIndex: Int,
    @SerializedName("intensity") val fragranceIntensity: String,
)
