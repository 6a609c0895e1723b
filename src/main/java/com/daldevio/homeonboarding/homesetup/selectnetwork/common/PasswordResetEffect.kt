/*
 * Disposal result that resets the password form when its effect is disposed. The password text
 * becomes empty and the remember-network flag goes back to true.
 */
package com.daldevio.homeonboarding.homesetup.selectnetwork.common

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import com.daldevio.designsystem.components.valitextinput.ValiTextInputState

internal class PasswordResetEffect(
    private val passwordState: ValiTextInputState,
    private val rememberNetwork: MutableState<Boolean>
) : DisposableEffectResult {

    override fun dispose() {
        // Both targets are Compose state holders, so composables that read them see the reset
        // values.
        passwordState.value = ""
        rememberNetwork.value = true
    }
}
