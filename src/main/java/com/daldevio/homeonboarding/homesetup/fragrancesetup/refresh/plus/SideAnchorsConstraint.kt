package com.daldevio.homeonboarding.homesetup.fragrancesetup.refresh.plus

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstraintLayoutBaseScope
import androidx.constraintlayout.compose.Dimension

// Constraint block linking both vertical and both horizontal anchors to the caller-supplied
// anchors, with the same dimension for width and height.
class SideAnchorsConstraint(
    private val startAnchor: ConstraintLayoutBaseScope.VerticalAnchor,
    private val endAnchor: ConstraintLayoutBaseScope.VerticalAnchor,
    private val topAnchor: ConstraintLayoutBaseScope.HorizontalAnchor,
    private val bottomAnchor: ConstraintLayoutBaseScope.HorizontalAnchor
) : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) {
        applyConstraints(scope)
    }

    fun applyConstraints(scope: ConstrainScope) {
        // Each of the four links uses one constructor anchor, so swapping two constructor
        // arguments swaps the links. Both sizing calls below take the same Dimension.Companion.a()
        // value.
        scope.f().linkTo(startAnchor)
        scope.a().linkTo(endAnchor)
        scope.e().linkTo(topAnchor)
        scope.c().linkTo(bottomAnchor)
        scope.n(Dimension.Companion.a())
        scope.k(Dimension.Companion.a())
    }
}
