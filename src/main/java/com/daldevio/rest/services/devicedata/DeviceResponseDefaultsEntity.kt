/*
 * Gson model for a device's default settings: a nested nightlight object, a bay number and two bay
 * intensities.
 */
package com.daldevio.rest.services.devicedata

import com.google.gson.annotations.SerializedName

/**
 * Every field defaults to null, so keys missing from the JSON leave their field null.
 */
data class DeviceResponseDefaultsEntity(
    @SerializedName("nightlight") val nightlight: DeviceResponseNightlightEntity? = null,
    @SerializedName("bay") val bay: Int? = null,
    @SerializedName("bay1Intensity") val bay1Intensity: Int? = null,
    @SerializedName("bay2Intensity") val bay2Intensity: Int? = null
)
