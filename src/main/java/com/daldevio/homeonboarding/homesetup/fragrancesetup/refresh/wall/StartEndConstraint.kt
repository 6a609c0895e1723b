/*
 * A constraint block that ties f() to startAnchor and a() to endAnchor, both fixed at
 * construction. It then links e() and c() to d() members.
 */
package com.daldevio.homeonboarding.homesetup.fragrancesetup.refresh.wall

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.i
import androidx.constraintlayout.compose.l

class StartEndConstraint(
    private val startAnchor: i.b,
    private val endAnchor: i.b
) : (ConstrainScope) -> Unit {
    override fun invoke(p1: ConstrainScope) {
        applyConstraints(p1)
    }

    private fun applyConstraints(constrainAs: ConstrainScope) {
        with(constrainAs) {
            f().a(startAnchor)
            a().a(endAnchor)
            e().b(d().e())
            c().b(d().d())
            // n and k both receive l.a(), the same pair of values used for the other two-anchor
            // blocks here.
            n(
                l.a()
            )
            k(
                l.a()
            )
        }
    }
}
