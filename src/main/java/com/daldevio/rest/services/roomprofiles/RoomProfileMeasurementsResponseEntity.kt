package com.daldevio.rest.services.roomprofiles

import unnamed.Json

/**
 * Both lists default to empty rather than null; size and height are kept as separate lists.
 */
data class RoomProfileMeasurementsResponseEntity(
    @field:Json("size") val size: List<RoomProfileMeasurementResponseEntity> = emptyList(),
    @field:Json("height") val height: List<RoomProfileMeasurementResponseEntity> = emptyList()
)
