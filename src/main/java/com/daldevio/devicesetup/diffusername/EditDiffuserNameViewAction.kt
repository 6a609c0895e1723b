package com.daldevio.devicesetup.diffusername

/** What the rename screen asks its view model to do. */
sealed interface EditDiffuserNameViewAction {
    /** Saves [diffuserName] as the diffuser's new name. */
    data class SaveName(val diffuserName: String) : EditDiffuserNameViewAction
}
