/*
 * Screen states for naming a diffuser: waiting on the save, showing the form, or saved with the
 * name.
 */
package com.daldevio.devicesetup.roomprofile.diffusername

sealed interface SetDiffuserNameUIState {
    data object Loading : SetDiffuserNameUIState

    data object Content : SetDiffuserNameUIState

    data class DiffuserNameSaved(val diffuserName: String) : SetDiffuserNameUIState
}
