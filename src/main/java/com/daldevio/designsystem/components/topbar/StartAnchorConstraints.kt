/*
 * Supplies a constraint block as a (ConstrainScope) -> Unit that ties the element to a
 * caller-given vertical target and horizontal anchor.
 */
package com.daldevio.designsystem.components.topbar

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstraintLayoutBaseScope

class StartAnchorConstraints(
    private val target: ConstraintLayoutBaseScope.VerticalAnchor,
    private val anchor: ConstraintLayoutBaseScope.HorizontalAnchor,
) : (ConstrainScope) -> Unit {
    override fun invoke(tConstrainScope: ConstrainScope) = with(tConstrainScope) {
        // Unlike EndAnchorConstraints, nothing is linked to d(), so these two links are all this
        // block sets.
        c().linkTo(target)
        f().linkTo(anchor)
    }
}
