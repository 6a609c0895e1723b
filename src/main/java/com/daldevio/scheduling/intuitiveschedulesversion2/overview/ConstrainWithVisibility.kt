/*
 * A constraint block that links curr.c() to the stored g's e() anchor and two anchors to curr.d(),
 * then passes 1f to curr.l() and l.a() to curr.n().
 */
package com.daldevio.scheduling.intuitiveschedulesversion2.overview

import androidx.constraintlayout.compose.f
import androidx.constraintlayout.compose.g
import androidx.constraintlayout.compose.l

// Block passed to constrainAs.
class ConstrainWithVisibility(private val anchor: g): (f) -> Unit {
    override fun invoke(curr: f) {
        curr.c().linkTo(anchor.e())

        curr.f().linkTo(curr.d().f())
        curr.a().linkTo(curr.d().c())

        curr.l(1f)
        curr.n(l.a())
    }

}
