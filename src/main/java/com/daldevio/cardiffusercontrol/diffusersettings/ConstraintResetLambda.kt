/*
 * Flips remeasureRequesterState, which ConstraintMeasurePolicy reads while measuring. Negating the
 * value changes it on every call. It then calls h(true) on the constraint set.
 */
package com.daldevio.cardiffusercontrol.diffusersettings

import androidx.compose.runtime.MutableState
import androidx.constraintlayout.compose.ConstraintSetForInlineDsl

class ConstraintResetLambda(private val remeasureRequesterState: MutableState<Boolean>, private val constraintSet: ConstraintSetForInlineDsl) : () -> Unit {
    override fun invoke() {
        remeasureRequesterState.value = remeasureRequesterState.value.not()
        constraintSet.h(true)
    }
}
