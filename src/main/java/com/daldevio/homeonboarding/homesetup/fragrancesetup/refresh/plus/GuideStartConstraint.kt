package com.daldevio.homeonboarding.homesetup.fragrancesetup.refresh.plus

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstraintLayoutBaseScope
import androidx.constraintlayout.compose.Dimension
import androidx.constraintlayout.compose.g

// Constraint block linked to the given anchor on one side and to the reference's anchor on
// the other, with top and bottom linked to the parent.
class GuideStartConstraint(
    private val startAnchor: ConstraintLayoutBaseScope.VerticalAnchor,
    private val guide: g
) : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) {
        applyConstraints(scope)
    }

    fun applyConstraints(scope: ConstrainScope) {
        scope.f().linkTo(startAnchor)
        // This link targets guide.f() instead of a parent anchor, so it follows wherever guide is
        // placed. The constructor anchor drives only the f() link.
        scope.a().linkTo(guide.f())
        scope.e().linkTo(scope.d().e())
        scope.c().linkTo(scope.d().d())
        scope.n(Dimension.Companion.a())
        scope.k(Dimension.Companion.a())
    }
}
