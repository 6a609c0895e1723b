/*
 * Leaves the scope untouched: invoking it adds no links or dimensions, so the composable keeps the
 * placement ConstraintLayout gives unconstrained children.
 */
package com.daldevio.scheduling.intuitiveschedules.setup

import androidx.constraintlayout.compose.ConstrainScope

object NoConstraints2 : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) {
        applyNoConstraints(scope)
    }

    private fun applyNoConstraints(scope: ConstrainScope) {
    }
}
