/*
 * Accelerometer settings parsed by Gson: every parameter has a default, so a missing key leaves
 * false or 3.
 */
package com.daldevio.rest.services.devicedata

import com.google.gson.annotations.SerializedName

data class AccelerometerSettingsResponseEntity(
    @field:SerializedName("automaticModeEnabled") val automaticModeEnabled: Boolean = false,
    @field:SerializedName("wakeUpSensitivity") val wakeUpSensitivity: Int = 3
)
