package com.daldevio.devicesetup.roomprofile.diffusername

/** What the set-diffuser-name screen asks of its view model. */
sealed interface SetDiffuserNameViewAction {
    data class SaveDiffuserName(val diffuserName: String) : SetDiffuserNameViewAction

    data object ResetUiState : SetDiffuserNameViewAction
}
