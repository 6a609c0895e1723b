package com.daldevio.devicesetup.roomprofile.roomtype

/**
 * What the room type screen asks of its view model: load the room types, or pick one by its
 * display name.
 */
sealed interface SelectRoomTypeViewAction {
    data object LoadRoomTypes : SelectRoomTypeViewAction

    data class RoomTypeSelected(val selectedType: String) : SelectRoomTypeViewAction
}
