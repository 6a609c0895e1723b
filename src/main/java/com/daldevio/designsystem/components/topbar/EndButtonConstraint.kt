package com.daldevio.designsystem.components.topbar

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstraintLayoutBaseScope

/**
 * Like BackButtonConstraint, but the end edge is linked to the anchor supplied by the caller.
 */
class EndButtonConstraint(
    private val anchor: ConstraintLayoutBaseScope.VerticalAnchor
) : Function1<ConstrainScope, Unit> {

    override fun invoke(p1: ConstrainScope) {
        with(p1) {
            end.linkTo(anchor)
            top.linkTo(parent.top)
            bottom.linkTo(parent.bottom)
        }
    }
}
