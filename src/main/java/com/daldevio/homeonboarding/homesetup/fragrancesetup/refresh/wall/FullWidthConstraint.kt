/*
 * A stateless singleton constraint block that links f() to d().f(), e() to d().e() and c() to
 * d().d() on the given scope.
 */
package com.daldevio.homeonboarding.homesetup.fragrancesetup.refresh.wall

import androidx.constraintlayout.compose.ConstrainScope

object FullWidthConstraint : (ConstrainScope) -> Unit {
    override fun invoke(p1: ConstrainScope) {
        applyConstraints(p1)
    }

    private fun applyConstraints(constrainAs: ConstrainScope) {
        with(constrainAs) {
            f().a(d().f())
            e().b(d().e())
            c().b(d().d())
        }
    }
}
