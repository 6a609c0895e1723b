/*
 * Gson model for an OTA update's status text and percent value; both fields are var, so they can
 * be changed after parsing.
 */
package com.daldevio.rest.services.devicedata

import com.google.gson.annotations.SerializedName

data class DeviceResponseOtaEntity(
    @SerializedName("status") var status: String? = null,
    @SerializedName("percent") var percent: Int? = null
)
