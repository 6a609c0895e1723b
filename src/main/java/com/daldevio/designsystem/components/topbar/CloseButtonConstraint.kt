/*
 * Holds a vertical anchor and, on each invocation, hands it to the first of three chained calls on
 * the supplied ConstrainScope.
 */
package com.daldevio.designsystem.components.topbar

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstraintLayoutBaseScope

class CloseButtonConstraint(
    private val anchor: ConstraintLayoutBaseScope.VerticalAnchor
) : Function1<ConstrainScope, Unit> {

    override fun invoke(p1: ConstrainScope) {
        with(p1) {
            c().b(anchor)
            f().a(d().f())
            a().a(d().c())
        }
    }
}
