/*
 * Models room-size screen state as one immutable Content snapshot of options, the choice and
 * display fields.
 */
package com.daldevio.devicesetup.roomprofile.roomsize

import com.daldevio.base.utility.EMPTY
import com.daldevio.datasources.entity.RoomProfileMeasurement

interface SelectRoomSizeUIState {

    data class Content(
        val sizes: List<RoomProfileMeasurement> = listOf(),
        val selectedSize: RoomProfileMeasurement? = null,
        val buttonEnabled: Boolean = false,
        val selectedRoomType: String = String.EMPTY,
        val roomImageUrl: String = String.EMPTY
    ) : SelectRoomSizeUIState
}
