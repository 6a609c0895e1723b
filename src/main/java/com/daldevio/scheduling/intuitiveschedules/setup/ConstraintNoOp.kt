/*
 * Function object that accepts a scope and does nothing; invoke just forwards to constrain.
 */
package com.daldevio.scheduling.intuitiveschedules.setup

import androidx.constraintlayout.compose.f

internal object ConstraintNoOp : (f) -> Unit {
    fun constrain(scope: f) {
        // No-op
    }

    override fun invoke(scope: f) {
        constrain(scope)
    }
}
