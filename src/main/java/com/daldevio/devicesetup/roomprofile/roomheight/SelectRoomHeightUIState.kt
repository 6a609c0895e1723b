/*
 * Models room-height screen state as one immutable Content snapshot holding the measurement
 * options, the chosen height as text, and display flags.
 */
package com.daldevio.devicesetup.roomprofile.roomheight

import com.daldevio.base.utility.EMPTY
import com.daldevio.datasources.entity.RoomProfileMeasurement

interface SelectRoomHeightUIState {

    /**
     * All fields have defaults, so Content() gives an empty, non-loading starting state.
     */
    data class Content(
        val heights: List<RoomProfileMeasurement> = listOf(),
        val heightSelected: String = String.EMPTY,
        val buttonEnabled: Boolean = false,
        val selectedRoomType: String = String.EMPTY,
        val roomProfileSaved: Boolean = false,
        val loading: Boolean = false,
        val roomImageUrl: String = String.EMPTY
    ) : SelectRoomHeightUIState
}
