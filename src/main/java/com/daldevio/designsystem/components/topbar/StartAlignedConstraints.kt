/*
 * Supplies a (ConstrainScope) -> Unit that links e() to the given target and two further anchors
 * to d().
 */
package com.daldevio.designsystem.components.topbar

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstraintLayoutBaseScope

class StartAligneConstraints(
    private val target: ConstraintLayoutBaseScope.VerticalAnchor,
) : (ConstrainScope) -> Unit {
    override fun invoke(tConstrainScope: ConstrainScope) = with(tConstrainScope) {
        // Only this first link differs from EndAnchorConstraints, which links c() instead of e().
        e().linkTo(target)
        f().linkTo(d().f())
        a().linkTo(d().c())
    }
}
