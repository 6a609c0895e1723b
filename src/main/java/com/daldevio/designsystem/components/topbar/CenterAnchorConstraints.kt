/*
 * Works as a reusable constraint block: an instance is passed where a (ConstrainScope) -> Unit is
 * expected and applies its links inside that scope.
 */
package com.daldevio.designsystem.components.topbar

import androidx.compose.ui.unit.Dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstraintLayoutBaseScope
import androidx.constraintlayout.compose.Dimension

class CenterAnchorConstraints(
    private val margin: Dp,
    private val anchor: ConstraintLayoutBaseScope.HorizontalAnchor,
) : (ConstrainScope) -> Unit {
    override fun invoke(tConstrainScope: ConstrainScope) = with(tConstrainScope) {
        // Both links to d() take the same margin value.
        e().linkTo(d().e(), margin)
        c().linkTo(d().d(), margin)
        f().linkTo(anchor)
        n(Dimension.a())
        k(Dimension.b())
    }
}
