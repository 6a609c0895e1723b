package com.daldevio.rest.services.roomprofiles

import unnamed.Json

/**
 * Every field, including measurements, is nullable with a null default, so callers must check each
 * before use.
 */
data class RoomProfilesResponseEntity(
        @field:Json("imageUrl") val imageUrl: String?=null,
        @field:Json("name") val name: String?=null,
        @field:Json("type") val type: String?=null,
        @field:Json("measurements") val measurements: RoomProfileMeasurementsResponseEntity?=null
)
