/*
 * Models the room type screen: Loading until options arrive, then Content with the choices,
 * current selection and button state.
 */
package com.daldevio.devicesetup.roomprofile.roomtype

import com.daldevio.datasources.entity.RoomProfileDataModel

sealed interface SelectRoomTypeUIState {
    data object Loading : SelectRoomTypeUIState
    data class Content(
        val roomTypes: List<RoomProfileDataModel>,
        val selectedType: String,
        val buttonEnabled: Boolean
    ) : SelectRoomTypeUIState
}
