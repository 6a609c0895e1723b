/*
 * Forces the diffuser info layout to measure again: flipping remeasureRequesterState invalidates
 * DiffuserInfoMeasurePolicy, which reads that state on every measure, even a cached one.
 */
package com.daldevio.cardiffusercontrol.diffusersettings

import androidx.compose.runtime.MutableState
import androidx.constraintlayout.compose.ConstraintSetForInlineDsl

internal class DiffuserInfoRemeasure(
    private val remeasureRequesterState: MutableState<Boolean>,
    private val constraintSet: ConstraintSetForInlineDsl
) : () -> Unit {
    override fun invoke() {
        // Toggling the state invalidates the measure policy that reads it.
        remeasureRequesterState.value = !remeasureRequesterState.value
        constraintSet.h(true)
    }
}
