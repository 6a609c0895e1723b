/*
 * Raises isChangingFocus, waits CLEAR_FOCUS_TRANSITION_DELAY milliseconds, clears focus through
 * the FocusManager, sets focusedIndex to -1 so no field is marked focused, then lowers the flag
 * again.
 */
package com.daldevio.designsystem.components.valitextinput

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager
import kotlinx.coroutines.delay

internal suspend fun clearFocusRoutine(
    focusManager: FocusManager,
    isChangingFocus: MutableState<Boolean>,
    focusedIndex: MutableIntState
) {
    isChangingFocus.value = true
    delay(ValiVerificationCodeInputDefaults.CLEAR_FOCUS_TRANSITION_DELAY)
    focusManager.clearFocus()
    focusedIndex.intValue = -1
    isChangingFocus.value = false
}
