/*
 * Request body for device setup, serialized by Gson under JSON keys that match the property names
 * exactly.
 */
package com.daldevio.rest.services.onboarding

import com.google.gson.annotations.SerializedName

data class SetupDeviceRequestEntity(
    @SerializedName("fwVersion") val fwVersion: String,
    @SerializedName("hwVersion") val hwVersion: String,
    @SerializedName("timezone") val timezone: String,
    @SerializedName("model") val model: Int
)
