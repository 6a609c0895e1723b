package com.daldevio.designsystem.utility

import androidx.compose.runtime.mutableStateOf

//region DEBOUNCE CLICK - START

class ClickDebouncer {
    /**
     * Compose state, so effects keyed on isClicked restart when it changes.
     */
    private val clickedState = mutableStateOf(false)

    internal var isClicked: Boolean
        get() = clickedState.value
        set(value) {
            clickedState.value = value
        }

    /**
     * Runs block only while unlocked; the lock stays set until something else clears isClicked.
     */
    fun debounce(block: () -> Unit) {
        // If already clicked, ignore
        if (isClicked) return

        // Otherwise, mark as clicked and perform the click action
        isClicked = true
        block()
    }
}
//endregion
