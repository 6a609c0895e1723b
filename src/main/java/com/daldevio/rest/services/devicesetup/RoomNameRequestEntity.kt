/*
 * Request body carrying a room name and a room type, both as non-null strings.
 */
package com.daldevio.rest.services.devicesetup

import com.google.gson.annotations.SerializedName

data class RoomNameRequestEntity(
    @field:SerializedName("roomName")
    val roomName: String,
    @field:SerializedName("roomType")
    val roomType: String
)
