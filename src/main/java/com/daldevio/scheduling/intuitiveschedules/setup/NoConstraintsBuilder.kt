/*
 * Empty constraint block: the scope receives no calls, so applying it to a composable adds no
 * constraints at all.
 */
package com.daldevio.scheduling.intuitiveschedules.setup

import androidx.constraintlayout.compose.ConstrainScope

object NoConstraintsBuilder : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) {
        applyNoConstraintsBuilder(scope)
    }

    private fun applyNoConstraintsBuilder(scope: ConstrainScope) { /* nothing */
    }
}
