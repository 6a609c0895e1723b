/*
 * Actions the room profile screen sends its view model: load data, submit edited values, and
 * acknowledge reported changes.
 */
package com.daldevio.devicesetup.roomprofile

sealed interface RoomProfileViewAction {
    data object GetInitialData : RoomProfileViewAction

    data class CheckIfDataChanged(
        val diffuserName: String,
        val diffuserType: String,
        val roomName: String,
    ): RoomProfileViewAction

    /**
     * Each true flag clears the matching changed flag in the state.
     */
    data class SetDataChangeNotified(
        val diffuserNameChanged: Boolean,
        val diffuserTypeChanged: Boolean,
    ): RoomProfileViewAction
}
