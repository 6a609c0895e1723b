/*
 * Pairs a room name with a room type under matching JSON keys.
 */
package com.daldevio.rest.entity.request

import com.google.gson.annotations.SerializedName

data class RoomNameRequestEntity(
    @field:SerializedName("roomName")
    val roomName: String,
    @field:SerializedName("roomType")
    val roomType: String
)
