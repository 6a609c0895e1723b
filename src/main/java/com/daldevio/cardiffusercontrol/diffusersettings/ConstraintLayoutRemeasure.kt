package com.daldevio.cardiffusercontrol.diffusersettings

import androidx.compose.runtime.MutableState
import androidx.constraintlayout.compose.ConstraintSetForInlineDsl

/**
 * Remeasure as a lambda: toggles the requester state and marks the constraint set dirty.
 */
internal class ConstraintLayoutRemeasure(
    private val remeasureRequesterState: MutableState<Boolean>,
    private val constraintSet: ConstraintSetForInlineDsl,
) : () -> Unit {
    override fun invoke() {
        // Toggling always changes the value, so every call invalidates the measurement that reads
        // it.
        remeasureRequesterState.value = !remeasureRequesterState.value
        // Set alongside the toggle so the next measure treats the constraint set as changed.
        constraintSet.knownDirty = true
    }
}
