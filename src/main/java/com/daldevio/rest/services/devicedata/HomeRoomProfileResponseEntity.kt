/*
 * Home room profile with name and type as strings, while size and height reuse the room-profiles
 * measurement entity; every field defaults to null when its key is absent.
 */
package com.daldevio.rest.services.devicedata

import com.daldevio.rest.services.roomprofiles.RoomProfileMeasurementResponseEntity
import com.google.gson.annotations.SerializedName

data class HomeRoomProfileResponseEntity(
    @field:SerializedName("name") val name: String? = null,
    @field:SerializedName("type") val type: String? = null,
    @field:SerializedName("size") val size: RoomProfileMeasurementResponseEntity? = null,
    @field:SerializedName("height") val height: RoomProfileMeasurementResponseEntity? = null
)
