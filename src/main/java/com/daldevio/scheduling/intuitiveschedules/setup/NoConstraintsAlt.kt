/*
 * Does nothing when invoked; it fits wherever a (ConstrainScope) -> Unit is required but no
 * constraint should be set.
 */
package com.daldevio.scheduling.intuitiveschedules.setup

import androidx.constraintlayout.compose.ConstrainScope

object NoConstraintsAlt : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) {
        applyNoConstraintsAlt(scope)
    }

    private fun applyNoConstraintsAlt(scope: ConstrainScope) {
    }
}
