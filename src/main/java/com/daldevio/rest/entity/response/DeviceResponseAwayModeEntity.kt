/*
 * Reads the away-mode flags enabled and away; each one is nullable and defaults to null.
 */
package com.daldevio.rest.entity.response

import com.google.gson.annotations.SerializedName

data class DeviceResponseAwayModeEntity(
    @field:SerializedName("enabled")
    val enabled: Boolean? = null,
    @field:SerializedName("away")
    val isAway: Boolean? = null
)
