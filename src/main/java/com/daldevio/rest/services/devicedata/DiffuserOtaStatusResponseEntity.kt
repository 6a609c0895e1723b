package com.daldevio.rest.services.devicedata

import com.google.gson.annotations.SerializedName

/**
 * Response data class for the diffuser's OTA update status
 */
data class DiffuserOtaStatusResponseEntity(
    @SerializedName("status") var status: String? = null,
    @SerializedName("percent") var percent: Int? = null
)
