/*
 * A ConstrainScope lambda that links four sides of an element to the anchors given at construction
 * and passes the same Dimension.Companion.a() value to both n and k; invoke only forwards to
 * applyConstraints. Its body matches SideAnchorsConstraint line for line, so an edit to one does
 * not reach the other.
 */
package com.daldevio.homeonboarding.homesetup.fragrancesetup.refresh.plus

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstraintLayoutBaseScope
import androidx.constraintlayout.compose.Dimension

// Same constraints as SideAnchorsConstraint, used for a second element.
class SideAnchorsConstraintSecond(
    private val startAnchor: ConstraintLayoutBaseScope.VerticalAnchor,
    private val endAnchor: ConstraintLayoutBaseScope.VerticalAnchor,
    private val topAnchor: ConstraintLayoutBaseScope.HorizontalAnchor,
    private val bottomAnchor: ConstraintLayoutBaseScope.HorizontalAnchor
) : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) {
        applyConstraints(scope)
    }

    fun applyConstraints(scope: ConstrainScope) {
        scope.f().linkTo(startAnchor)
        scope.a().linkTo(endAnchor)
        scope.e().linkTo(topAnchor)
        scope.c().linkTo(bottomAnchor)
        scope.n(Dimension.Companion.a())
        scope.k(Dimension.Companion.a())
    }
}
