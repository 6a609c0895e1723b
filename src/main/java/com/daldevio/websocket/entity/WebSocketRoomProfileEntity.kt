/*
 * Gson model of a room profile with a name and a type. Its size and height reuse the measurement
 * entity from the REST room-profile service, and every field may be null.
 */
package com.daldevio.websocket.entity

import com.daldevio.rest.services.roomprofiles.RoomProfileMeasurementResponseEntity
import com.google.gson.annotations.SerializedName

data class WebSocketRoomProfileEntity(
    @SerializedName("name") val name: String? = null,
    @SerializedName("type") val type: String? = null,
    @SerializedName("size") val size: RoomProfileMeasurementResponseEntity? = null,
    @SerializedName("height") val height: RoomProfileMeasurementResponseEntity? = null
)
