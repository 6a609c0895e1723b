/*
 * Constraint block for a ConstraintLayout child that pins the child's bottom edge to the parent's
 * bottom.
 */
package com.daldevio.scheduling.intuitiveschedules.overview

import androidx.constraintlayout.compose.ConstrainScope

internal object BottomAnchorConstraints : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) = with(scope) {
        bottom.linkTo(parent.bottom)
    }
}
