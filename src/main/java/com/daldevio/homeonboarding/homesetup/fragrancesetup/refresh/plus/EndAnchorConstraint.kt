package com.daldevio.homeonboarding.homesetup.fragrancesetup.refresh.plus

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstraintLayoutBaseScope
import androidx.constraintlayout.compose.Dimension

// Constraint block for the end-anchored content: linked to the given anchor, with top and
// bottom linked to the parent.
class EndAnchorConstraint(
    private val endAnchor: ConstraintLayoutBaseScope.VerticalAnchor
) : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) {
        applyConstraints(scope)
    }

    fun applyConstraints(scope: ConstrainScope) {
        // No f() link is set here, only a(). The two sizing calls take different values, a() and
        // b(), unlike the other blocks.
        scope.e().linkTo(scope.d().e())
        scope.c().linkTo(scope.d().d())
        scope.a().linkTo(endAnchor)
        scope.n(Dimension.Companion.a())
        scope.k(Dimension.Companion.b())
    }
}
