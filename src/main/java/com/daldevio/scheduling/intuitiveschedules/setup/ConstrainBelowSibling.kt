/*
 * Can be passed wherever a (ConstrainScope) -> Unit block is expected. Each invocation adds two
 * links to the receiving scope and keeps no state, so one instance can serve several composables
 * that share the same sibling and gap.
 */
package com.daldevio.scheduling.intuitiveschedules.setup

import androidx.compose.ui.unit.Dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

/**
 * Constrains a composable below another sibling composable.
 */
class ConstrainBelowSibling(
    private val sibling: ConstrainedLayoutReference,
    private val gap: Dp
) : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) {
        constrainBelowSibling(scope)
    }

    private fun constrainBelowSibling(
        scope: ConstrainScope
    ) {
        // Only this three-argument link carries the gap margin; the link that follows uses the
        // default.
        scope.linkTo(
            sibling.c(),
            scope.d().c(),
            gap
        )
        scope.linkTo(
            scope.d().e(),
            scope.d().d()
        )
    }
}
