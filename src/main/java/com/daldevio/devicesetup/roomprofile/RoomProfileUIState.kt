/*
 * Room profile screen state: diffuser type and name, room name, and flags marking changes not yet
 * acknowledged.
 */
package com.daldevio.devicesetup.roomprofile

sealed interface RoomProfileUIState {
    data class Content(
        val diffuserType: String,
        val diffuserTypeChanged: Boolean = false,
        val diffuserName: String,
        val diffuserNameChanged: Boolean = false,
        val roomName: String,
    ): RoomProfileUIState
}
