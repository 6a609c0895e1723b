/*
 * Passes the scope to an empty private method, so invoking this object leaves the constraints
 * exactly as they were.
 */
package com.daldevio.scheduling.intuitiveschedules.setup

import androidx.constraintlayout.compose.ConstrainScope

object NoConstraintsSecond : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) {
        applyNoConstraintsSecond(scope)
    }

    private fun applyNoConstraintsSecond(scope: ConstrainScope) {
    }
}
