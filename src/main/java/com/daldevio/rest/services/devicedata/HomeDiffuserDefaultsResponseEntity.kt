/*
 * Describes diffuser defaults read by Gson: a nested nightlight object, a bay number and one
 * intensity string per bay.
 */
package com.daldevio.rest.services.devicedata

import com.google.gson.annotations.SerializedName

/**
 * Bay intensities stay raw strings, and any absent key stays null.
 */
data class HomeDiffuserDefaultsResponseEntity(
    @field:SerializedName("nightlight") val nightlight: HomeDiffuserNightlightResponseEntity? = null,
    @field:SerializedName("bay") val bay: Int? = null,
    @field:SerializedName("bay1Intensity") val bay1Intensity: String? = null,
    @field:SerializedName("bay2Intensity") val bay2Intensity: String? = null,
)
