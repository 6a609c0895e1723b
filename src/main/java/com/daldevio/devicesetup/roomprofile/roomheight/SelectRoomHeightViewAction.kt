/*
 * Sealed, so a when over these room-height actions is exhaustive: load heights, pick one by its
 * text, or save.
 */
package com.daldevio.devicesetup.roomprofile.roomheight

import com.daldevio.datasources.entity.RoomProfileMeasurement

sealed interface SelectRoomHeightViewAction {

    data object GetRoomHeights : SelectRoomHeightViewAction

    data class SelectRoomHeight(val heightSelected: String) : SelectRoomHeightViewAction

    /**
     * Carries the full height list along with the chosen text.
     */
    data class SaveRoomProfile(
        val heightSelected: String,
        val roomHeights: List<RoomProfileMeasurement>,
        val addUserToExperiment: Boolean
    ) : SelectRoomHeightViewAction
}
