package com.daldevio.rest.services.devicedata

import com.daldevio.rest.services.roomprofiles.RoomProfileMeasurementResponseEntity
import unnamed.JsonFieldName

/**
 * Size and height share the room profiles measurement type, and each may be null independently of
 * the other.
 */
data class HomeRoomProfileResponseEntity(
    @field:JsonFieldName("name") val name: String? = null,
    @field:JsonFieldName("type") val type: String? = null,
    @field:JsonFieldName("size") val size: RoomProfileMeasurementResponseEntity? = null,
    @field:JsonFieldName("height") val height: RoomProfileMeasurementResponseEntity? = null
)
