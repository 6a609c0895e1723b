/*
 * Maps the away-mode JSON object, where either flag stays null when its key is missing.
 */
package com.daldevio.rest.services.devicedata

import com.google.gson.annotations.SerializedName

data class DeviceResponseAwayModeEntity(
        @field:SerializedName("enabled")
        val enabled: Boolean? = null,

        @field:SerializedName("away")
        val isAway: Boolean? = null
)
