package com.daldevio.rest.services.devicesetup

import unnamed.JsonName

/**
 * roomName and roomType are required non-null strings; this class does no validation.
 */
data class RoomNameRequestEntity(
    @field:JsonName("roomName")
    val roomName: String,
    @field:JsonName("roomType")
    val roomType: String
)
