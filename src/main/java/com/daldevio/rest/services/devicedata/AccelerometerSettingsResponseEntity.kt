package com.daldevio.rest.services.devicedata

import unnamed.JsonFieldName

/**
 * Unlike sibling entities, both fields are non-null, defaulting to false and 3 when not passed.
 */
data class AccelerometerSettingsResponseEntity(
    @field:JsonFieldName("automaticModeEnabled") val automaticModeEnabled: Boolean = false,
    @field:JsonFieldName("wakeUpSensitivity") val wakeUpSensitivity: Int = 3
)
