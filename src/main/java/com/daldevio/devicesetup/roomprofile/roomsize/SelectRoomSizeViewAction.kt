package com.daldevio.devicesetup.roomprofile.roomsize

import com.daldevio.datasources.entity.RoomProfileMeasurement

/**
 * What the room size screen asks of its view model: load the sizes offered for the room type, or
 * pick one.
 */
sealed interface SelectRoomSizeViewAction {
    data object Load : SelectRoomSizeViewAction

    data class SelectSize(val size: RoomProfileMeasurement) : SelectRoomSizeViewAction
}
