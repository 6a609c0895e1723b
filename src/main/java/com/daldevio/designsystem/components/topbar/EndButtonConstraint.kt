package com.daldevio.designsystem.components.topbar

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstraintLayoutBaseScope

/**
 * Same body as BackButtonConstraint. Only the anchor supplied by the caller varies.
 */
class EndButtonConstraint(
    private val anchor: ConstraintLayoutBaseScope.VerticalAnchor
) : Function1<ConstrainScope, Unit> {

    override fun invoke(p1: ConstrainScope) {
        with(p1) {
            e().b(anchor)
            f().a(d().f())
            a().a(d().c())
        }
    }
}
