package com.daldevio.rest.services.roomprofiles

import unnamed.Json

/**
 * All three fields are nullable with null defaults, so callers must handle each being absent.
 */
data class RoomProfileMeasurementResponseEntity(
    @field:Json("id") val id: Long? = null,
    @field:Json("label") val label: String? = null,
    @field:Json("value") val value: String? = null
)
