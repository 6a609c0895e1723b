/*
 * Holds a device type, a device version and an integer OTA version; Gson writes currentOtaVersion
 * under the JSON key currentOTAVersion.
 */
package com.daldevio.rest.entity.request

import com.google.gson.annotations.SerializedName

data class OtaStatusRequestEntity(
    @field:SerializedName("deviceType")
    val deviceType: Int,
    @field:SerializedName("deviceVersion")
    val deviceVersion: String,
    @field:SerializedName("currentOTAVersion")
    val currentOtaVersion: Int
)
