/*
 * Supplies a constraint block as a (ConstrainScope) -> Unit, linking c() to the caller's target
 * and two more anchors to anchors of d().
 */
package com.daldevio.designsystem.components.topbar

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstraintLayoutBaseScope

class EndAnchorConstraints(
    private val target: ConstraintLayoutBaseScope.VerticalAnchor,
) : (ConstrainScope) -> Unit {
    override fun invoke(tConstrainScope: ConstrainScope) = with(tConstrainScope) {
        c().linkTo(target)
        f().linkTo(d().f())
        a().linkTo(d().c())
    }
}
