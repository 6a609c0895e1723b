/*
 * Actions the opt-in screen can dispatch; there is only one, requesting the initial data.
 */
package com.daldevio.devicesetup.roomprofile.experiment

sealed interface RoomProfileExperimentOptInViewAction {
    data object GetInitialData : RoomProfileExperimentOptInViewAction
}
