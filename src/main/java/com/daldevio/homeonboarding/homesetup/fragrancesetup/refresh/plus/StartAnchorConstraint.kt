package com.daldevio.homeonboarding.homesetup.fragrancesetup.refresh.plus

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstraintLayoutBaseScope
import androidx.constraintlayout.compose.Dimension

// Constraint block for the start-anchored content: linked to the given anchor on one side
// and to the parent on the other sides.
class StartAnchorConstraint(
    private val startAnchor: ConstraintLayoutBaseScope.VerticalAnchor
) : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) {
        applyConstraints(scope)
    }

    fun applyConstraints(scope: ConstrainScope) {
        // Only this link uses the constructor anchor. The other three link to members of
        // scope.d(), so they follow whatever that returns.
        scope.f().linkTo(startAnchor)
        scope.a().linkTo(scope.d().c())
        scope.e().linkTo(scope.d().e())
        scope.c().linkTo(scope.d().d())
        scope.n(Dimension.Companion.a())
        scope.k(Dimension.Companion.a())
    }
}
