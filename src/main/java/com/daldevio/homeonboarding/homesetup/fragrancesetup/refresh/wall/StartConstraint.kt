/*
 * A constraint block that ties f() to the start anchor given at construction and links e() and c()
 * to d() members. It calls nothing on a().
 */
package com.daldevio.homeonboarding.homesetup.fragrancesetup.refresh.wall

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.i
import androidx.constraintlayout.compose.l

class StartConstraint(
    private val startAnchor: i.b
) : (ConstrainScope) -> Unit {
    override fun invoke(p1: ConstrainScope) {
        applyConstraints(p1)
    }

    private fun applyConstraints(constrainAs: ConstrainScope) {
        with(constrainAs) {
            f().a(startAnchor)

            e().b(d().e())
            c().b(d().d())

            // n gets l.a() while k gets l.b().
            n(
                l.a()
            )
            k(
                l.b()
            )
        }
    }
}
