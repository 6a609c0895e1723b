/*
 * Applies six calls to a ConstrainScope. f() is tied to startAnchor and a() to endAnchor, both
 * given at construction, while the other calls use only d() members and l.a().
 */
package com.daldevio.homeonboarding.homesetup.fragrancesetup.refresh.wall

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.i
import androidx.constraintlayout.compose.l

class CenteredBothConstraint(
    private val startAnchor: i.b,
    private val endAnchor: i.b
) : (ConstrainScope) -> Unit {
    override fun invoke(p1: ConstrainScope) {
        applyConstraints(p1)
    }

    private fun applyConstraints(constrainAs: ConstrainScope) {
        with(constrainAs) {
            f().a(
                startAnchor
            )
            a().a(
                endAnchor
            )
            e().b(
                d().e()
            )
            c().b(
                d().d()
            )
            // n and k both receive l.a() here.
            n(
                l.a()
            )
            k(
                l.a()
            )
        }
    }
}
