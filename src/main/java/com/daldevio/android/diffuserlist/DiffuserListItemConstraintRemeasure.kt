/*
 * Forces a remeasure by flipping the boolean state that the measure policy reads, then calls
 * h(true) on the constraint set.
 */
package com.daldevio.android.diffuserlist

import androidx.compose.runtime.MutableState
import androidx.constraintlayout.compose.ConstraintSetForInlineDsl

class DiffuserListItemConstraintRemeasure constructor(
    private val remeasureRequesterState: MutableState<Boolean>,
    private val constraintSet: ConstraintSetForInlineDsl,
):() -> Unit {
    override fun invoke() {
        // Flipping, not setting true, changes the value on every call: false, true, false.
        remeasureRequesterState.value = !remeasureRequesterState.value
        constraintSet.h(true)
    }
}
