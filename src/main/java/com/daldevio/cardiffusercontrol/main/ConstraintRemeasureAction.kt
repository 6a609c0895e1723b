/*
 * Requests a new measure by flipping a boolean state, then calls h(true) on the constraint set.
 * Flipping rather than setting true makes every call a real change of value.
 */
package com.daldevio.cardiffusercontrol.main

import androidx.compose.runtime.MutableState
import androidx.constraintlayout.compose.ConstraintSetForInlineDsl

class ConstraintRemeasureAction(
    private val remeasureRequesterState: MutableState<Boolean>,
    private val constraintSet: ConstraintSetForInlineDsl,
) : () -> Unit {
    override operator fun invoke() {
        remeasureRequesterState.value = !remeasureRequesterState.value
        constraintSet.h(true)
    }
}
