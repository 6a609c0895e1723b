/*
 * Screen states: editable content, a save in progress, or a finished update carrying the name.
 */
package com.daldevio.devicesetup.diffusername

sealed interface EditDiffuserNameUIState {
    data object Content : EditDiffuserNameUIState

    data class DiffuserNameUpdated(
        val diffuserName: String
    ) : EditDiffuserNameUIState

    data object Loading : EditDiffuserNameUIState
}
