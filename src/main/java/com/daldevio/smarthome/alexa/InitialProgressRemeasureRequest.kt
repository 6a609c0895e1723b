/*
 * Requests a new measurement by toggling a boolean state, which always differs from its previous
 * value. It then calls h(true) on the constraint set.
 */
package com.daldevio.smarthome.alexa

import androidx.compose.runtime.MutableState
import androidx.constraintlayout.compose.ConstraintSetForInlineDsl

class InitialProgressRemeasureRequest(
    private val remeasureRequesterState: MutableState<Boolean>,
    private val constraintSet: ConstraintSetForInlineDsl
) : () -> Unit {
    override fun invoke() {
        remeasureRequesterState.value = !remeasureRequesterState.value
        constraintSet.h(true)
    }
}
