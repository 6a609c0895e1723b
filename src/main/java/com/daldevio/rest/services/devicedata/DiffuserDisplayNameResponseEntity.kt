package com.daldevio.rest.services.devicedata

import com.google.gson.annotations.SerializedName

/**
 * Response data class for request to diffuser to get display name
 */
data class DiffuserDisplayNameResponseEntity(
    @SerializedName("name") val name: String?,
    @SerializedName("type") val type: String,
)
