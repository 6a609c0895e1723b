/*
 * Waits FOCUS_TRANSITION_DELAY milliseconds, then lowers isChangingFocus; unlike
 * clearFocusRoutine, it never sets the flag to true itself.
 */
package com.daldevio.designsystem.components.valitextinput

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

internal suspend fun requestFocusSafelyRoutine(
    isChangingFocus: MutableState<Boolean>
) {
    delay(ValiVerificationCodeInputDefaults.FOCUS_TRANSITION_DELAY)
    isChangingFocus.value = false
}
