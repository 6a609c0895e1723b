/*
 * Maps away-mode state; both fields default to null, so absent keys stay null.
 */
package com.daldevio.rest.services.devicedata

import com.google.gson.annotations.SerializedName

data class HomeDiffuserAwayModeResponseEntity(
    @SerializedName("enabled") val enabled: Boolean? = null,
    @SerializedName("away") val isAway: Boolean? = null
)
