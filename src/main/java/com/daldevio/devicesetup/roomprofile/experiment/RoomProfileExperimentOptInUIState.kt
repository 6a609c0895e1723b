/*
 * States of the opt-in screen: loading, error, or content carrying the fragrance name and two
 * image URLs.
 */
package com.daldevio.devicesetup.roomprofile.experiment

sealed interface RoomProfileExperimentOptInUIState {
    data object Loading : RoomProfileExperimentOptInUIState
    data object Error : RoomProfileExperimentOptInUIState
    data class Content(
        val fragranceName: String,
        val backgroundUrl: String,
        val vialUrl: String
    ) : RoomProfileExperimentOptInUIState
}
