package com.daldevio.rest.services.roomprofiles

import unnamed.Json
import unnamed.Nullable

/**
 * Name and type are required; size and height are nullable and marked Nullable.
 */
data class RoomProfileRequestEntity(
    @field:Json("name") val name: String,
    @field:Json("type") val type: String,
    @field:Nullable @field:Json("size") val size: Long?,
    @field:Nullable @field:Json("height") val height: Long?
)
