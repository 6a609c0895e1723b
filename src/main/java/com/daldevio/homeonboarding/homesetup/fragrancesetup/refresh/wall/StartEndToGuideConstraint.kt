/*
 * A constraint block that ties f() to a start anchor and a() to a guide's f(). It links e() and
 * c() to d() members and passes l.a() to both n and k.
 */
package com.daldevio.homeonboarding.homesetup.fragrancesetup.refresh.wall

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.g
import androidx.constraintlayout.compose.i
import androidx.constraintlayout.compose.l

class StartEndToGuideConstraint(
    private val startAnchor: i.b,
    private val guide: g
) : (ConstrainScope) -> Unit {
    override fun invoke(p1: ConstrainScope) {
        applyConstraints(p1)
    }

    private fun applyConstraints(constrainAs: ConstrainScope) {
        with(constrainAs) {
            f().a(startAnchor)

            // guide.f() is read each time the block runs, so the value used comes from the guide
            // at that moment, not from construction.
            a().a(guide.f())

            e().b(d().e())
            c().b(d().d())

            n(
                l.a()
            )
            k(
                l.a()
            )
        }
    }
}
