/*
 * Holds a numeric device type, a device version string and the current OTA version number, for
 * Gson to write as JSON.
 */
package com.daldevio.rest.services.onboarding

import com.google.gson.annotations.SerializedName

/**
 * The Kotlin name currentOtaVersion maps to the JSON key currentOTAVersion.
 */
data class OtaStatusRequestEntity(
    @field:SerializedName("deviceType") val deviceType: Int,
    @field:SerializedName("deviceVersion") val deviceVersion: String,
    @field:SerializedName("currentOTAVersion") val currentOtaVersion: Int
) {

}
