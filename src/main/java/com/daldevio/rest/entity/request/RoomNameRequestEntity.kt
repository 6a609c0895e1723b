package com.daldevio.rest.entity.request

import unnamed.hba

/**
 * Both fields are non-null, so roomName and roomType are always set together.
 */
data class RoomNameRequestEntity(
    @field:hba("roomName")
    val roomName: String,
    @field:hba("roomType")
    val roomType: String
)
