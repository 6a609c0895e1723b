package com.daldevio.rest.services.devicedata

import unnamed.SerializedName

/**
 * Null defaults keep a missing key distinct from an explicit false.
 */
data class HomeDiffuserAwayModeResponseEntity(
    @SerializedName("enabled") val enabled: Boolean? = null,
    @SerializedName("away") val isAway: Boolean? = null
)
